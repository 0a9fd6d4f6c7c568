package capture;

/**
 * The result screen's capture, made once on the first share.
 */
public class ScreenCapture {

    public static volatile ScreenCapture instance;
}
