/*
 * Checks the social sign-in paths of LoginActivity. The Facebook and Google buttons start their
 * sign-in screens, the latter for a result. The two callbacks, called here directly with profile
 * data, log in by social id to accounts created on the server and open CreateProfileActivity with
 * the social type. The second test shows that with no network the Facebook callback only shows a
 * toast, and the same screen's form sign-in still works afterwards.
 */
package com.app.pooligos.account;

import static com.app.pooligos.account.LoginTest.pref;
import static com.app.pooligos.account.Screens.click;
import static com.app.pooligos.account.Screens.next;
import static com.app.pooligos.account.Screens.open;
import static com.app.pooligos.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.app.pooligos.R;
import com.app.pooligos.TestServers;
import com.app.pooligos.TestUsers;
import com.app.pooligos.activity.CreateProfileActivity;
import com.app.pooligos.activity.HomeActivity;
import com.app.pooligos.activity.LoginActivity;
import com.app.pooligos.utils.SpKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {

    static {
        TestServers.start();
    }

    /**
     * Creates an account with the given loginType and social-id key and no password; returns
     * Result.userId.
     */
    private static String socialAccount(String type, String idKey, String id, String email) {
        return TestUsers.call("Signup", "loginType", type, idKey, id, "email", email)
                .getAsJsonObject("Result").get("userId").getAsString();
    }

    @Test
    public void facebookAndGoogleAnswersLogInBySocialId() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btnFb);
        // The Facebook tap is checked only by the started component's class name.
        assertEquals("com.facebook.FacebookActivity", shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        click(login, R.id.btnGp);
        // The Google tap starts for a result with request code 9001; the same intent also sits in
        // the plain started queue, and reading it here consumes it so the later next sees only the
        // callback's screen.
        ShadowActivity.IntentForResult google = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(9001, google.requestCode);
        assertEquals(google.intent, shadowOf(login).getNextStartedActivity());

        String fbId = "fb" + Screens.mobile(), email = Screens.email();
        String uid = socialAccount("1", "fbId", fbId, email);
        // what FacebookManager passes on: name, email, id, picture, gender
        login.onFacebookLogin("Meera Shah", email, fbId, "", "0");
        // An account with no profile yet must resume at CreateProfileActivity with socialType "1",
        // and the full name "Meera Shah" must be split into "Meera" and "Shah".
        Intent intent = next(login, CreateProfileActivity.class);
        assertEquals(uid, pref(SpKey.UID));
        assertEquals("1", intent.getStringExtra("socialType"));
        CreateProfileActivity profile = open(CreateProfileActivity.class, intent);
        assertEquals("Meera", ((TextView) profile.findViewById(R.id.txtFirstName)).getText().toString());
        assertEquals("Shah", ((TextView) profile.findViewById(R.id.txtLastName)).getText().toString());

        String gId = "g" + Screens.mobile();
        uid = socialAccount("2", "gId", gId, Screens.email());
        // A fresh screen, so the Facebook step's queued intents cannot match; the Google answer
        // must resume with socialType "2".
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.onGoogleProfileFetchComplete(gId, "Kiran", Screens.email(), "", "-1");
        intent = next(login, CreateProfileActivity.class);
        assertEquals(uid, pref(SpKey.UID));
        assertEquals("2", intent.getStringExtra("socialType"));
    }

    @Test
    public void plainSignInAfterAnUnsentSocialAnswerUsesTheForm() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(cm);
        // Saved so the network can be restored after the offline step, which lets the later form
        // sign-in reach the server.
        NetworkInfo online = cm.getActiveNetworkInfo();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        network.setActiveNetworkInfo(null);
        login.onFacebookLogin("Meera Shah", Screens.email(), "fb" + Screens.mobile(), "", "0");
        // Read right away without waiting: with no active network, the toast is expected as soon
        // as the callback returns.
        assertEquals("No Internet Available", ShadowToast.getTextOfLatestToast());
        network.setActiveNetworkInfo(online);

        String email = Screens.email();
        String uid = TestUsers.newUser(email, "secret123", "Asha", "0");
        // The same LoginActivity is reused, so this checks that the refused social answer leaves
        // its form working.
        type(login, R.id.txtEmail, email);
        type(login, R.id.txtPass, "secret123");
        click(login, R.id.btnSignin);
        next(login, HomeActivity.class);
        assertEquals(uid, pref(SpKey.UID));
    }
}
