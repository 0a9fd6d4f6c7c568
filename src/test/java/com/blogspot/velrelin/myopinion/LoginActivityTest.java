package com.blogspot.velrelin.myopinion;

import static com.blogspot.velrelin.myopinion.AppDriver.account;
import static com.blogspot.velrelin.myopinion.AppDriver.launch;
import static com.blogspot.velrelin.myopinion.AppDriver.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void launcherShowsVersionAndSignInButton() {
        LoginActivity login = launch();
        assertEquals("Apps Version : 4.2.5", ((TextView) login.findViewById(R.id.txt_vr)).getText().toString());
        assertEquals("Sign in with Google", ((TextView) login.findViewById(R.id.mSignIn)).getText().toString());
    }

    @Test
    public void signInOpensHomeAsNewTask() {
        LoginActivity login = launch();
        Intent home = signIn(login, account("alice", "token-a"));
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertEquals("alice", FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    @Test
    public void failedSignInsToast() {
        LoginActivity login = launch();
        assertNull(signIn(login, null));
        assertEquals("12501: Sign in cancelled", ShadowToast.getTextOfLatestToast());
        assertNull(signIn(login, account("bob", null)));
        assertEquals("Authentication Failed.", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void signedInUserSkipsLogin() {
        signIn(launch(), account("carol", "token-c"));
        LoginActivity again = launch();
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
