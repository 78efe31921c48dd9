/*
 * Signs up through SignupActivity with an email and then with a mobile, and checks that each goes
 * to a prefilled CreateProfileActivity. A direct server Login then confirms the account exists
 * with the same credentials. The second test checks the validation snackbars and the refusal of a
 * second sign-up with the same email.
 */
package com.app.pooligos.account;

import static com.app.pooligos.account.Screens.assertSnackbar;
import static com.app.pooligos.account.Screens.click;
import static com.app.pooligos.account.Screens.next;
import static com.app.pooligos.account.Screens.open;
import static com.app.pooligos.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.app.pooligos.R;
import com.app.pooligos.TestServers;
import com.app.pooligos.TestUsers;
import com.app.pooligos.activity.CreateProfileActivity;
import com.app.pooligos.activity.SignupActivity;
import com.app.pooligos.utils.AppPrefs;
import com.app.pooligos.utils.SpKey;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignupTest {

    static {
        TestServers.start();
    }

    /**
     * Like LoginTest.logIn, it sets all three fields and returns without waiting.
     */
    private static SignupActivity signUp(String email, String mobile, String password) {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        type(signup, R.id.txtEmail, email);
        type(signup, R.id.txtMobile, mobile);
        type(signup, R.id.txtPass, password);
        click(signup, R.id.btn_SignUp);
        return signup;
    }

    @Test
    public void signUpWithEmailOrMobileStoresTheAccountAndOpensTheProfile() {
        String email = Screens.email(), mobile = Screens.mobile();

        SignupActivity signup = signUp(email, "", "secret123");
        Intent intent = next(signup, CreateProfileActivity.class);
        CreateProfileActivity profile = open(CreateProfileActivity.class, intent);
        assertEquals(email, ((EditText) profile.findViewById(R.id.txtEmail)).getText().toString());
        // The uid that sign-up stored in AppPrefs must equal the userId the server returns for a
        // Login with the same email and password; that Login answers messageCode "2" for this new
        // account.
        String uid = AppPrefs.getInstance(RuntimeEnvironment.getApplication()).getData(SpKey.UID, "");
        JsonObject login = TestUsers.call("Login", "loginType", "0", "email", email, "password", "secret123");
        assertEquals("2", login.get("messageCode").getAsString());
        assertEquals(uid, login.getAsJsonObject("Result").get("userId").getAsString());

        signup = signUp("", mobile, "secret456");
        profile = open(CreateProfileActivity.class, next(signup, CreateProfileActivity.class));
        // After a mobile sign-up, the phone field must show that mobile and be disabled. A server
        // Login with type "3" reports the profile as incomplete.
        EditText phone = profile.findViewById(R.id.txtPhone);
        assertEquals(mobile, phone.getText().toString());
        assertFalse(phone.isEnabled());
        login = TestUsers.call("Login", "loginType", "3", "mobile", mobile, "password", "secret456");
        assertEquals("Please complete your profile", login.get("message").getAsString());
    }

    @Test
    public void formMessagesAndASecondSignUpAreRefused() {
        assertSnackbar(signUp("", "", ""), "Please enter email id or mobile no.");
        assertSnackbar(signUp("not-an-email", "", "secret123"), "Please enter valid email");

        String email = Screens.email();
        // next waits for the first sign-up to complete, so the second one meets an account that
        // already exists.
        next(signUp(email, "", "secret123"), CreateProfileActivity.class);
        assertSnackbar(signUp(email, "", "another123"), "This email is already registered");
    }
}
