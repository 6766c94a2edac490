/*
 * Signs the user in with Google and then with Firebase Auth, and on success records the session
 * and hands off to SplashActivity. onCreate starts the Google sign-in flow at once. The result
 * comes back through onActivityResult under signInRequestCode, and firebaseAuthWithGoogle
 * exchanges the account's ID token for a Firebase credential. Only a successful Firebase sign-in
 * writes to Preferences, sets the UserSession id, may reset the local Realm store and finishes
 * this activity.
 */
package com.devlomi.fireapp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.devlomi.fireapp.activities.SplashActivity;
import com.devlomi.fireapp.utils.MyApp;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.town.chat.R;

import app.util.Preferences;
import app.chat.support.ChatRepository;

import app.status.UserSession;

public class EmailAuthenticationActivity extends AppCompatActivity {

    /**
     * Request code that ties the launched Google sign-in intent to its result; onActivityResult
     * ignores results that carry any other code.
     */
    private static int signInRequestCode = 102;
    /**
     * Read through MyApp.context() during field initialization, so it is set when the activity
     * object is constructed, before onCreate runs.
     */
    String encryptionType = MyApp.context().getString(R.string.encryption_type);
    GoogleSignInClient googleSignInClient;
    private FirebaseAuth firebaseAuth;
    private Button emailButton;

    /**
     * Needs an account carrying an ID token, which startGoogleSignIn asks for via requestIdToken;
     * the access token argument is passed as null.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d("5651314", "firebaseAuthWithGoogle:" + acct.getId());
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        // Passing this activity scopes the listener to the activity's lifecycle, so the callback
        // is dropped if the activity stops before the task completes.
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                // Only a successful task moves on; an unsuccessful Firebase sign-in leaves the
                // user on this screen with no message.
                if (task.isSuccessful()) {
                    final FirebaseUser currentUser = firebaseAuth.getCurrentUser();
                    Log.d(org.greenrobot.eventbus.EventBus.TAG, "signInWithCredential:success: currentUser: " + currentUser.getDisplayName());

                    final String uid = task.getResult().getUser().getUid();
                    final String email = task.getResult().getUser().getEmail();
                    // String.valueOf turns a missing photo URI into the text "null". The replace
                    // swaps the "s96-c" segment for "s1080-c", so a URL ending in s96-c ends in
                    // s1080-c, and URLs without that segment stay unchanged.
                    final String photoUrl = String.valueOf(task.getResult().getUser().getPhotoUrl()).replace("s96-c", "s1080-c");

                    Preferences.setEmail(email);
                    Preferences.setGooglePhotoUrl(photoUrl);

                    final UserSession userSession = new UserSession();
                    userSession.saveUserId(uid);
                    // The logged-in flag is set only after email, photo URL and user id have been
                    // stored.
                    Preferences.setLoggedIn(true);

                    final ChatRepository realmHelper = ChatRepository.getInstance();
                    // The local Realm store is cleared only when shouldReset(uid) returns true,
                    // and this happens before SplashActivity starts, so the next screen sees the
                    // reset store.
                    if (realmHelper.isStillMember(uid)) {
                        realmHelper.closeRealmAsync();
                    }

                    // finish() after startActivity takes this screen off the back stack, so going
                    // back from the splash screen does not restart sign-in.
                    Intent i = new Intent(EmailAuthenticationActivity.this, SplashActivity.class);
                    startActivity(i);
                    finish();


                }
            }
        });

    }

    /**
     * Builds a new client on every call and launches the sign-in UI for a result. Requesting the
     * ID token with the web client id is what makes acct.getIdToken() usable in
     * firebaseAuthWithGoogle.
     */
    private void startGoogleSignIn() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.web_client_id))
                .requestEmail()
                .build();


        // Build a GoogleSignInClient with the options specified by gso.
        googleSignInClient = GoogleSignIn.getClient(this, gso);
        Intent intent = googleSignInClient.getSignInIntent();
        startActivityForResult(intent, signInRequestCode);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == signInRequestCode) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                Toast.makeText(this, "Google Sign in Succeeded", Toast.LENGTH_LONG).show();

                firebaseAuthWithGoogle(account);


            } catch (ApiException e) {
                // Google Sign In failed, update UI appropriately
                Log.w("vsdvdsdvd", "Google sign in failed", e.fillInStackTrace());
                // The exception's toString is appended so the status of the failure is visible in
                // the toast.
                Toast.makeText(this, "Google Sign in Failed " + e, Toast.LENGTH_LONG).show();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_authentication);


        emailButton = (Button) findViewById(R.id.btnEmail);
        // After a failed or cancelled sign-in the button starts it again.
        emailButton.setOnClickListener(v -> startGoogleSignIn());
        firebaseAuth = FirebaseAuth.getInstance();
        // Sign-in starts on every creation, including recreation after a configuration change.
        startGoogleSignIn();
    }


}
