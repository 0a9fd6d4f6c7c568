/*
 * Signs the user in with a Google account, trades the Google ID token for a Firebase session, then
 * opens the home screen. The button launches the sign-in intent under request code 234, and
 * onActivityResult catches that code and passes the account to firebaseAuthWithGoogle. onStart
 * skips the whole flow when Firebase already has a current user.
 */
package com.blogspot.velrelin.myopinion;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

/**
 * Main Login Form
 */

public class LoginActivity extends AppCompatActivity {

    /**
     * Set in onCreate and read in onStart, which runs after onCreate, so it is ready before the
     * signed-in check.
     */
    public FirebaseAuth auth;
    public GoogleSignInClient signInClient;
    public TextView versionText;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        versionText = findViewById(R.id.txt_vr);
        auth = FirebaseAuth.getInstance();

        versionText.setText(String.format("Apps Version : %s", "4.2.5"));

        SignInButton signInButton = findViewById(R.id.mSignIn);
        // The listener reads signInClient, which is only assigned below; this works because no
        // click can arrive until onCreate has returned.
        signInButton.setOnClickListener(view -> {
            Intent signInIntent = signInClient.getSignInIntent();
            // 234 must match the check in onActivityResult, or the sign-in result is ignored.
            startActivityForResult(signInIntent, 234);
        });

        // requestIdToken with the web client id makes the returned account carry an ID token,
        // which firebaseAuthWithGoogle needs to build its Firebase credential.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build();

        signInClient = GoogleSignIn.getClient(this, gso);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 234) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in was cancelled or failed; its message
                // is then shown and no Firebase sign-in is attempted.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    public final void firebaseAuthWithGoogle(GoogleSignInAccount acct) {

        Log.d("LOGIN_TAG", "firebaseAuthWithGoogle:" + acct.getId());

        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        auth.signInWithCredential(credential).addOnCompleteListener(this, task -> {
            if (task.isSuccessful()) {
                Intent intent = new Intent(this, HomeActivity.class);
                // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the home screen
                // does not return to login.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                Toast.makeText(LoginActivity.this, "Authentication Failed.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Check if user is signed in (non-null) and update UI accordingly.
        FirebaseUser currentUser = auth.getCurrentUser();
        // A user still signed in from an earlier session goes straight to the home screen, with
        // the same back-stack clearing.
        if (currentUser != null) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

}
