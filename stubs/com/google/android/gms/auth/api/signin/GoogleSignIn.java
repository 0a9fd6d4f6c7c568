/* Stand-in for Google Sign-In (a sign-in service, not rebuilt here). Whoever plays Google's account
 * picker answers the sign-in intent with the account's EXTRA_ID and EXTRA_ID_TOKEN. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public final class GoogleSignIn {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_ID = "id", EXTRA_ID_TOKEN = "id_token";

    private static final Map<String, GoogleSignInAccount> ACCOUNTS_BY_TOKEN = new HashMap<>();

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /** The picker's account, or a failed task with SIGN_IN_CANCELLED (12501) when the data holds none. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ID);
        if (id == null) {
            return Tasks.forException(new ApiException(new Status(12501, "Sign in cancelled")));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(id, data.getStringExtra(EXTRA_ID_TOKEN));
        if (account.getIdToken() != null) {
            ACCOUNTS_BY_TOKEN.put(account.getIdToken(), account);
        }
        return Tasks.forResult(account);
    }

    /** Google's check of an ID token, for the Firebase stand-in: the account it was given to, or null. */
    public static GoogleSignInAccount accountForIdToken(String idToken) {
        return ACCOUNTS_BY_TOKEN.get(idToken);
    }
}
