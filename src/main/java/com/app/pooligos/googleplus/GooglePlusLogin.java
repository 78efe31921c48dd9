/*
 * Wraps Google Sign-In. The constructor builds a client that asks for e-mail and profile. signIn
 * starts Google's sign-in activity for a result, and the hosting activity must forward that result
 * to onActivityResult. onActivityResult reads the account from the intent and reports either the
 * profile fields or the failure's status code to the listener.
 */
package com.app.pooligos.googleplus;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;

/**
 * Google sign-in: starts Google's sign-in screen with request code 9001 and hands the account's profile to the
 * listener. Google does not give a gender, so it is "-1" (unknown).
 */
public class GooglePlusLogin {

    /**
     * Used as the request code for the sign-in activity. onActivityResult does not compare
     * requestCode with it, so the activity must forward only this request's results.
     */
    private static final int RC_SIGN_IN = 9001;

    private final Activity activity;
    private final OnClientConnectedListener listener;
    private final GoogleSignInClient signInClient;

    public interface OnClientConnectedListener {
        void onGoogleProfileFetchComplete(String id, String name, String email, String picUrl, String gender);

        void onClientFailed(String msg);
    }

    public GooglePlusLogin(Activity activity, OnClientConnectedListener listener) {
        this.activity = activity;
        this.listener = listener;
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .build();
        signInClient = GoogleSignIn.getClient(activity, options);
    }

    public void signIn() {
        activity.startActivityForResult(signInClient.getSignInIntent(), RC_SIGN_IN);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, which sends
            // control to the catch block.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            // The account may have no photo; picUrl is then "".
            String picUrl = account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : "";
            // This listener takes id first and then name and email, unlike the Facebook listener's
            // name, email, id order.
            listener.onGoogleProfileFetchComplete(account.getId(), account.getDisplayName(), account.getEmail(), picUrl, "-1");
        } catch (ApiException e) {
            // Only the numeric status code reaches the listener.
            listener.onClientFailed("Google sign-in failed: " + e.getStatusCode());
        }
    }
}
