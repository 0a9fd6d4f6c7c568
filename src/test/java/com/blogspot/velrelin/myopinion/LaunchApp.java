package com.blogspot.velrelin.myopinion;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Not a test: starts the app in Robolectric as the launcher does and prints the login screen (README). */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void start() {
        LoginActivity login = AppDriver.launch();
        System.out.println(((TextView) login.findViewById(R.id.txt_vr)).getText()
                + " | [" + ((TextView) login.findViewById(R.id.mSignIn)).getText() + "]");
    }
}
