/*
 * Exercises the login screen against the test servers. A complete account goes to HomeActivity and
 * writes its details to AppPrefs. Accounts stopped part way through the profile steps are sent to
 * the step they stopped at, an unknown account gets a sign-up dialog, and bad form input gets
 * snackbars. Accounts are made directly with server actions through TestUsers.call, not through
 * the UI. logIn and pref are package-level so the other account tests reuse them.
 */
package com.app.pooligos.account;

import static com.app.pooligos.account.Screens.assertSnackbar;
import static com.app.pooligos.account.Screens.click;
import static com.app.pooligos.account.Screens.next;
import static com.app.pooligos.account.Screens.open;
import static com.app.pooligos.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.app.pooligos.R;
import com.app.pooligos.TestServers;
import com.app.pooligos.TestUsers;
import com.app.pooligos.activity.CreateProfileActivity;
import com.app.pooligos.activity.CreateProfileSecondActivity;
import com.app.pooligos.activity.HomeActivity;
import com.app.pooligos.activity.LoginActivity;
import com.app.pooligos.activity.SignupActivity;
import com.app.pooligos.utils.AppPrefs;
import com.app.pooligos.utils.SpKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    static {
        TestServers.start();
    }

    /**
     * All three fields are always set, with empty strings meaning "not given", so callers choose
     * email or mobile login. The screen is returned without waiting; callers wait through next or
     * assertSnackbar.
     */
    static LoginActivity logIn(String email, String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.txtEmail, email);
        type(login, R.id.txtMobile, mobile);
        type(login, R.id.txtPass, password);
        click(login, R.id.btnSignin);
        return login;
    }

    static String pref(String key) {
        // A missing key reads as "", so a comparison with an expected value fails rather than
        // throwing.
        return AppPrefs.getInstance(RuntimeEnvironment.getApplication()).getData(key, "");
    }

    /** An account signed up (loginType "0" with an email, "3" with a mobile) and taken through the first {@code steps} profile steps. */
    private static String account(String type, String email, String mobile, int steps) {
        // The Signup answer holds the new id under Result.userId; steps 1 and 2 call the two
        // profile actions in order, so the account stops right after the chosen step.
        String uid = TestUsers.call("Signup", "loginType", type, "email", email, "mobile", mobile, "password", "secret123")
                .getAsJsonObject("Result").get("userId").getAsString();
        if (steps > 0) TestUsers.call("CreateProfile", "userId", uid, "firstName", "Ravi", "lastName", "Test", "gender", "1");
        if (steps > 1) TestUsers.call("CreateProfileSecond", "userId", uid, "name", "Contact", "mobile", "9000000000");
        return uid;
    }

    @Test
    public void completeAccountLogsInToHome() {
        String email = Screens.email();
        String uid = TestUsers.newUser(email, "secret123", "Asha", "0");

        LoginActivity login = logIn(email, "", "secret123");

        Intent home = next(login, HomeActivity.class);
        // The home intent must carry FLAG_ACTIVITY_CLEAR_TOP and the login screen must be
        // finishing.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(login.isFinishing());
        assertEquals(uid, pref(SpKey.UID));
        assertEquals(email, pref(SpKey.EMAIL));
        assertEquals("Asha", pref(SpKey.FIRST_NAME));
        assertEquals("0", pref(SpKey.Gender));
        // isLogged is read as a boolean with false as default, so a missing flag fails the check.
        assertTrue(AppPrefs.getInstance(RuntimeEnvironment.getApplication()).getData(SpKey.isLogged, false));
    }

    @Test
    public void unfinishedAccountsResumeAtTheirStep() {
        String mobile = Screens.mobile();
        // A mobile-only account (type "3") with no profile step must resume at
        // CreateProfileActivity, which shows that mobile in txtPhone.
        String uid = account("3", "", mobile, 0);
        Intent intent = next(logIn("", mobile, "secret123"), CreateProfileActivity.class);
        assertEquals(uid, pref(SpKey.UID));
        assertEquals(mobile, ((TextView) open(CreateProfileActivity.class, intent).findViewById(R.id.txtPhone)).getText().toString());

        String email = Screens.email();
        // After one profile step, login resumes at the second step without the OTPDialog extra;
        // after two steps it resumes there with OTPDialog true, and the opened screen shows the
        // "almost done" dialog.
        account("0", email, "", 1);
        intent = next(logIn(email, "", "secret123"), CreateProfileSecondActivity.class);
        assertFalse(intent.hasExtra("OTPDialog"));

        email = Screens.email();
        account("0", email, "", 2);
        intent = next(logIn(email, "", "secret123"), CreateProfileSecondActivity.class);
        assertTrue(intent.getBooleanExtra("OTPDialog", false));
        open(CreateProfileSecondActivity.class, intent);
        // Waiting for popup_title makes sure the dialog found is the one this screen opened.
        assertTrue("the OTP dialog opens", TestServers.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.popup_title) != null));
        AlertDialog otp = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You are almost done", ((TextView) otp.findViewById(R.id.popup_title)).getText().toString());
    }

    @Test
    public void unknownAccountLeadsToSignUpAndWrongPasswordIsRefused() {
        LoginActivity login = logIn(Screens.email(), "", "secret123");
        // The unknown-account answer is expected as a support-library AlertDialog, so the wait
        // goes through ShadowDialog with an instanceof check.
        assertTrue("dialog", TestServers.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog));
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please SignUp first to Login", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button must start SignupActivity and finish the login screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(login, SignupActivity.class);
        assertTrue(login.isFinishing());

        String email = Screens.email();
        TestUsers.newUser(email, "secret123", "Asha", "0");
        assertSnackbar(logIn(email, "", "wrongpass1"), "Invalid password");
    }

    @Test
    public void formMessages() {
        // Three refusals in turn: nothing entered, both email and mobile given, and a password
        // shorter than 8.
        assertSnackbar(logIn("", "", ""), "Please enter email id or mobile no.");
        assertSnackbar(logIn(Screens.email(), Screens.mobile(), "secret123"), "Please enter only one of these (email or mobile no)");
        assertSnackbar(logIn(Screens.email(), "", "short"), "Please enter password of 8-16 digits");
    }
}
