/*
 * Drives the forgot-password flow through Robolectric screens against the test servers. The login
 * screen's link opens ForgotPasswordActivity. Sending an email opens an OTP dialog, and a correct
 * OTP leads to NewPasswordActivity carrying the user id. After the change, the old password is
 * refused and the new one reaches home. The second test checks the validation messages on both
 * forms and the toast for an unknown account. Screen steps come from Screens, and logIn and pref
 * come from LoginTest, so each check waits for the server's answer instead of reading results at
 * once.
 */
package com.app.pooligos.account;

import static com.app.pooligos.account.LoginTest.logIn;
import static com.app.pooligos.account.LoginTest.pref;
import static com.app.pooligos.account.Screens.assertSnackbar;
import static com.app.pooligos.account.Screens.assertToast;
import static com.app.pooligos.account.Screens.click;
import static com.app.pooligos.account.Screens.next;
import static com.app.pooligos.account.Screens.open;
import static com.app.pooligos.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.app.pooligos.R;
import com.app.pooligos.TestServers;
import com.app.pooligos.TestUsers;
import com.app.pooligos.activity.ForgotPasswordActivity;
import com.app.pooligos.activity.HomeActivity;
import com.app.pooligos.activity.LoginActivity;
import com.app.pooligos.activity.NewPasswordActivity;
import com.app.pooligos.utils.SpKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    static {
        // Starts the test servers when the class loads, ahead of the first test.
        TestServers.start();
    }

    /**
     * Checking for the txtOTP field, not just any latest dialog, keeps an older dialog from
     * satisfying the wait; the dialog returned is the one the caller types the OTP into.
     */
    private static AlertDialog askForOtp(ForgotPasswordActivity forgot, String email) {
        type(forgot, R.id.txtEmail, email);
        click(forgot, R.id.btnSend);
        assertTrue("the OTP dialog opens", TestServers.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txtOTP) != null));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Only fills and taps; the caller checks the outcome through a toast or the next started
     * screen.
     */
    private static void enterOtp(AlertDialog dialog, String otp) {
        ((TextView) dialog.findViewById(R.id.txtOTP)).setText(otp);
        dialog.findViewById(R.id.tvSend).performClick();
    }

    @Test
    public void resetThePasswordWithTheOtp() {
        // A fresh address per run keeps this account apart from other tests' users on the shared
        // server.
        String email = Screens.email();
        String uid = TestUsers.newUser(email, "oldpass123", "Asha", "0");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_ForgotPass);
        // next asserts the login screen started ForgotPasswordActivity, and open builds that
        // screen from the very same intent.
        ForgotPasswordActivity forgot = open(ForgotPasswordActivity.class, next(login, ForgotPasswordActivity.class));
        AlertDialog dialog = askForOtp(forgot, email);
        assertToast("An OTP has been sent");

        // "123" must be refused; after Resend, the code the server holds for this email is the one
        // that moves the flow on.
        enterOtp(dialog, "123");
        assertToast("Invalid OTP");
        dialog.findViewById(R.id.tvResend).performClick();
        assertToast("OTP sent again");
        assertTrue(TestServers.server().otpFor(email) != null);
        enterOtp(dialog, TestServers.server().otpFor(email));

        // Once the right OTP is accepted, the dialog must be closed, the forgot screen finishing,
        // and the next intent must carry the account's id under "uid".
        Intent intent = next(forgot, NewPasswordActivity.class);
        assertEquals(uid, intent.getStringExtra("uid"));
        assertTrue(!dialog.isShowing() && forgot.isFinishing());
        NewPasswordActivity newPassword = open(NewPasswordActivity.class, intent);
        type(newPassword, R.id.txtPassword, "newpass123");
        type(newPassword, R.id.txtPasswordConfirm, "newpass123");
        click(newPassword, R.id.btnSubmit);
        assertToast("Password changed successfully");
        assertTrue(newPassword.isFinishing());

        // Each logIn builds a fresh LoginActivity, so the old and new passwords are tried
        // independently; only the new one may reach HomeActivity and store the uid.
        assertSnackbar(logIn(email, "", "oldpass123"), "Invalid password");
        next(logIn(email, "", "newpass123"), HomeActivity.class);
        assertEquals(uid, pref(SpKey.UID));
    }

    @Test
    public void formMessagesAndUnknownAccount() {
        // Built without an intent, so only the form's own checks and the unknown-account answer
        // are exercised.
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        // With both fields empty the first message shows; with both filled, the "any one" message
        // shows.
        click(forgot, R.id.btnSend);
        assertSnackbar(forgot, "Please enter any one of these.");
        type(forgot, R.id.txtEmail, Screens.email());
        type(forgot, R.id.txtMobile, Screens.mobile());
        click(forgot, R.id.btnSend);
        assertSnackbar(forgot, "Please enter any one (email or mobile).");
        // Clearing the mobile leaves only an email that has no account on the server, which must
        // end in the toast.
        type(forgot, R.id.txtMobile, "");
        click(forgot, R.id.btnSend);
        assertToast("No account found with these details");

        // Only the local checks run here: a five-character password fails the 8-16 length rule,
        // and then a mismatched confirmation is refused.
        NewPasswordActivity newPassword = Robolectric.buildActivity(NewPasswordActivity.class).setup().get();
        type(newPassword, R.id.txtPassword, "short");
        click(newPassword, R.id.btnSubmit);
        assertSnackbar(newPassword, "Please enter password between 8-16 digits.");
        type(newPassword, R.id.txtPassword, "newpass123");
        type(newPassword, R.id.txtPasswordConfirm, "newpass124");
        click(newPassword, R.id.btnSubmit);
        assertSnackbar(newPassword, "Confirm password did not match.");
    }
}
