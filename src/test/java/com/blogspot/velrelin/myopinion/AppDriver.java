package com.blogspot.velrelin.myopinion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Starts the app as the launcher does, plays Google's account picker, and waits for the main looper. */
final class AppDriver {

    static LoginActivity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.blogspot.velrelin.myopinion");
        return Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
    }

    /** Taps sign-in, checks its request code, answers the picker with data (null: cancelled); gives the activity started next. */
    static Intent signIn(LoginActivity login, Intent data) {
        login.findViewById(R.id.mSignIn).performClick();
        assertEquals(234, shadowOf(login).getNextStartedActivityForResult().requestCode);
        Intent request = shadowOf(login).getNextStartedActivity();
        shadowOf(login).receiveResult(request, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        await(() -> false, 5);
        return shadowOf(login).getNextStartedActivity();
    }

    static Intent account(String id, String idToken) {
        return new Intent().putExtra(GoogleSignIn.EXTRA_ID, id).putExtra(GoogleSignIn.EXTRA_ID_TOKEN, idToken);
    }

    static void await(BooleanSupplier done, int rounds) {
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
