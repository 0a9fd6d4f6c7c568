/* Stand-in for Firebase Auth (a sign-in service, not rebuilt here): credentials from Google Sign-In. */
package com.google.firebase.auth;

public class GoogleAuthProvider {

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
