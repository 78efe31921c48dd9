/*
 * Tests the emergency-contact screen and the OTP that verifies the account.
 * contactScreenAfterTheProfile creates the account and profile through server calls, writes the
 * uid, email and mobile into AppPrefs, and builds the screen. It also sets the email, mobile and
 * uid fields, which the other helpers read, so each test calls it first. otpDialog and enterOtp
 * drive the verification dialog. assertHomeWithInviteScreenAndLogIn follows the finished screen to
 * Home's invite screen and checks that log-in succeeds afterwards.
 */
package com.app.pooligos.profile;

import static com.app.pooligos.TestServers.waitUntil;
import static com.app.pooligos.profile.ProfileScreens.assertSnackbar;
import static com.app.pooligos.profile.ProfileScreens.assertStored;
import static com.app.pooligos.profile.ProfileScreens.text;
import static com.app.pooligos.profile.ProfileScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.pooligos.R;
import com.app.pooligos.TestServers;
import com.app.pooligos.TestUsers;
import com.app.pooligos.activity.CreateProfileSecondActivity;
import com.app.pooligos.activity.HomeActivity;
import com.app.pooligos.activity.ProfileFinishedActivity;
import com.app.pooligos.utils.AppPrefs;
import com.app.pooligos.utils.SpKey;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EmergencyContactTest {

    static {
        // Starts the servers once when the class loads, before any test's first server call.
        TestServers.start();
    }

    /**
     * Filled by contactScreenAfterTheProfile for the account it creates; the helpers below query
     * the server with them.
     */
    private String email, mobile, uid;

    /** An account whose profile is stored, in the state the profile form leaves the app; returns the contact screen. */
    private CreateProfileSecondActivity contactScreenAfterTheProfile(boolean withContact, Intent intent) {
        // The nine-digit suffix keeps the email and the ten-digit mobile ("7" plus padding) new on
        // each run.
        long n = System.nanoTime() % 1_000_000_000L;
        email = "neha" + n + "@example.com";
        mobile = "7" + String.format("%09d", n);
        uid = TestUsers.call("Signup", "loginType", "0", "deviceType", "0", "email", email, "password", "secret123")
                .getAsJsonObject("Result").get("userId").getAsString();
        TestUsers.call("CreateProfile", "userId", uid, "email", email, "mobile", mobile, "firstName", "Neha",
                "lastName", "Das", "gender", "0", "dob", "1992-03-04", "city", "Pune");
        // The log-in path expects a contact already stored, so that test passes true; the other
        // tests store the contact through the screen.
        if (withContact) TestUsers.call("CreateProfileSecond", "userId", uid, "name", "Arun Das", "mobile", "9811111111");
        AppPrefs prefs = AppPrefs.getInstance(RuntimeEnvironment.getApplication());
        prefs.putData(SpKey.UID, uid);
        prefs.putData(SpKey.EMAIL, email);
        prefs.putData(SpKey.MOBILE, mobile);
        // A null intent lets Robolectric supply a default one, so only the log-in test passes
        // extras.
        return Robolectric.buildActivity(CreateProfileSecondActivity.class, intent).setup().get();
    }

    private JsonObject emergencyContact() {
        // The contact is read from the emergency object of the stored profile.
        return TestUsers.call("profileDetails", "userId", uid).getAsJsonObject("Result").getAsJsonObject("emergency");
    }

    private static AlertDialog otpDialog() {
        // Other dialogs can be the latest one first, so the wait holds until the latest has the
        // popup title, whose text then identifies the OTP dialog.
        assertTrue(waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.popup_title) != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You are almost done", ((TextView) dialog.findViewById(R.id.popup_title)).getText().toString());
        return dialog;
    }

    private static void enterOtp(AlertDialog dialog, String otp) {
        ((EditText) dialog.findViewById(R.id.txtOTP)).setText(otp);
        // tvSend submits whatever OTP text is in the field, including an empty one.
        dialog.findViewById(R.id.tvSend).performClick();
    }

    /** The verified account reaches the finished screen, whose button opens Home's invite screen; its log-in now succeeds. */
    private void assertHomeWithInviteScreenAndLogIn(Activity from) {
        // Verification starts the finished screen asynchronously, and the contact screen finishes
        // itself.
        assertTrue(waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null));
        Intent toFinished = shadowOf(from).getNextStartedActivity();
        assertEquals(ProfileFinishedActivity.class.getName(), toFinished.getComponent().getClassName());
        assertTrue(from.isFinishing());
        ProfileFinishedActivity finished = Robolectric.buildActivity(ProfileFinishedActivity.class, toFinished).setup().get();
        finished.findViewById(R.id.btnInvite).performClick();
        Intent next = shadowOf(finished).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The inviteFrg extra is what makes Home open on the invite screen.
        assertTrue(next.getBooleanExtra("inviteFrg", false));
        assertTrue(finished.isFinishing());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // The condition is never met, so this is a pause of up to 100 ms before the title is read.
        waitUntil(() -> false, 100);
        assertEquals("Invite a friend", text(home, R.id.title));
        assertTrue(home.findViewById(R.id.btnInviteWhatsapp).isShown());
        // Before verification the same log-in returns "Please verify your account", as the first
        // test checks.
        assertTrue(TestUsers.call("Login", "loginType", "0", "email", email, "password", "secret123")
                .get("isSuccess").getAsBoolean());
    }

    @Test
    public void contactIsStoredAndTheOtpVerifiesTheAccount() {
        CreateProfileSecondActivity screen = contactScreenAfterTheProfile(false, null);
        type(screen, R.id.txtFullName, "Arun Das");
        type(screen, R.id.txtEmail, "arun@example.com");
        type(screen, R.id.txtMobile, "9822222222");
        // Send stores the contact and sends an OTP for the account's email; both are checked once
        // the dialog shows.
        screen.findViewById(R.id.btnSend).performClick();
        AlertDialog dialog = otpDialog();

        assertStored(emergencyContact(), "name", "Arun Das", "email", "arun@example.com", "mobile", "9822222222");
        assertNotNull(TestServers.server().otpFor(email));

        // A wrong OTP gives a toast and leaves the dialog open and the account unverified.
        enterOtp(dialog, "0000");
        assertTrue(waitUntil(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(dialog.isShowing());
        assertEquals("Please verify your account",
                TestUsers.call("Login", "loginType", "0", "email", email, "password", "secret123").get("message").getAsString());

        // Resend creates a new OTP; otpFor is read after the resend toast, so it returns the
        // current one.
        dialog.findViewById(R.id.tvResend).performClick();
        assertTrue(waitUntil(() -> "OTP sent again".equals(ShadowToast.getTextOfLatestToast())));
        enterOtp(dialog, TestServers.server().otpFor(email));
        assertHomeWithInviteScreenAndLogIn(screen);
    }

    @Test
    public void contactFormNeedsNameAndAValidMobile() {
        CreateProfileSecondActivity screen = contactScreenAfterTheProfile(false, null);
        View send = screen.findViewById(R.id.btnSend);
        // Each Send reports the first problem only: full name, then mobile, then a mobile that is
        // not valid.
        send.performClick();
        assertSnackbar(send, "Please enter full name.");
        type(screen, R.id.txtFullName, "Arun Das");
        send.performClick();
        assertSnackbar(send, "Please enter mobile no.");
        // A five-digit number is rejected as not valid, so nothing is stored and the contact's
        // mobile stays empty.
        type(screen, R.id.txtMobile, "98222");
        send.performClick();
        assertSnackbar(send, "Please enter valid mobile number.");
        assertStored(emergencyContact(), "mobile", "");
    }

    @Test
    public void unverifiedLogInResendsTheOtpAndOpensTheDialog() {
        // OTPDialog true is how the log-in path opens this screen: it resends the OTP and shows
        // the dialog without Send being pressed.
        Intent fromLogIn = new Intent(RuntimeEnvironment.getApplication(), CreateProfileSecondActivity.class)
                .putExtra("OTPDialog", true);
        CreateProfileSecondActivity screen = contactScreenAfterTheProfile(true, fromLogIn);
        AlertDialog dialog = otpDialog();
        // The resend happens while the screen opens, so its toast is already the latest.
        assertEquals("OTP sent again", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.tvSend).performClick();
        // An empty OTP is refused with a snackbar in the screen's window, not the dialog's.
        assertSnackbar(screen.findViewById(R.id.btnSend), "Please enter OTP.");
        enterOtp(dialog, TestServers.server().otpFor(email));
        assertHomeWithInviteScreenAndLogIn(screen);
    }
}
