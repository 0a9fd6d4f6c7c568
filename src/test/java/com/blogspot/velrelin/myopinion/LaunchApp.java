package com.blogspot.velrelin.myopinion;

import com.google.android.gms.common.SignInButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Not a test: starts the app in Robolectric as the launcher does and prints the login screen (README). */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void start() {
        LoginActivity login = MyOpinionTest.launch();
        System.out.println(login.versionText.getText() + " [" + login.<SignInButton>findViewById(R.id.mSignIn).getText() + "]");
    }
}
