/*
 * Wraps the Facebook SDK log-in. The constructor initializes the SDK and registers one callback on
 * the shared LoginManager. doLogin starts the flow, and the hosting activity must pass its results
 * to onActivityResult. On success, fetchProfile sends a Graph "me" request, and its result goes to
 * the listener as profile fields or an error string. setOnLoginListener must be called before a
 * result arrives, because both paths call the listener without checking for null.
 */
package com.app.pooligos.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Facebook log-in: asks for the public profile and e-mail, then reads id, name, e-mail, picture and gender from
 * the Graph API and hands them to the listener.
 */
public class FacebookManager {

    private final Activity activity;
    private final CallbackManager callbackManager;
    private OnFacebookLoginListener listener;

    /**
     * SDK initialization and callback registration happen here, so the manager must exist before
     * doLogin is called.
     */
    public FacebookManager(Activity activity, boolean option) {
        this.activity = activity;
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                fetchProfile(loginResult);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                // Concatenating with "" turns the exception into its string form for the listener.
                listener.onError("" + error);
            }
        });
    }

    public void setOnLoginListener(OnFacebookLoginListener listener) {
        this.listener = listener;
    }

    public void doLogin() {
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    /**
     * The hosting activity must call this from its own onActivityResult; without that, the
     * registered callback never fires.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void fetchProfile(LoginResult loginResult) {
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // A response error and a missing object both go to onError. In the second case the
                // error can be null, and the message is then the text "null".
                if (response.getError() != null || object == null) {
                    listener.onError("" + response.getError());
                    return;
                }
                String picture = "";
                JSONObject pictureObject = object.optJSONObject("picture");
                // The URL is nested as picture.data.url; picture stays "" when either level is
                // absent.
                if (pictureObject != null && pictureObject.optJSONObject("data") != null) {
                    picture = pictureObject.optJSONObject("data").optString("url");
                }
                // the profile screen takes gender as "0" female, "1" male, "-1" unknown
                String gender = object.optString("gender");
                // "male" gives "1", and anything else, including a missing field (optString gives
                // ""), gives "-1".
                gender = gender.equals("female") ? "0" : gender.equals("male") ? "1" : "-1";
                // the log-in and sign-up screens read the arguments as (name, email, id, picture, gender)
                listener.onFacebookLogin(object.optString("name"), object.optString("email"), object.optString("id"), picture, gender);
            }
        });
        Bundle parameters = new Bundle();
        // The fields parameter limits the Graph reply to these values; picture.type(large) asks
        // for the large picture.
        parameters.putString("fields", "id,name,email,picture.type(large),gender");
        request.setParameters(parameters);
        request.executeAsync();
    }
}
