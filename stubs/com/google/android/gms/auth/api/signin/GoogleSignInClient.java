/* Stand-in for Google Sign-In (a sign-in service, not rebuilt here). */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {

    /** Asks Google's account picker for an account; here a run or a test plays the picker. */
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }
}
