/*
 * Holds one shared ScreenCapture reference in a volatile static field, so a write on one thread is
 * seen by reads on others.
 */
package capture;

public class ScreenCapture {

    public static volatile ScreenCapture instance;
}
