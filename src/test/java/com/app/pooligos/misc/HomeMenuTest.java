/*
 * Exercises items of the home screen's options menu: the notification switch in Settings,
 * Feedback, the About Us links and the invite fragment. home creates a unique user, logs in and
 * builds HomeActivity, keeping uid and email in fields that later assertions read; open clicks a
 * menu item id, asserts that the started intent names the expected class and builds that activity
 * from it. Effects on the server are read back through server() and messages through ShadowToast,
 * often polled with waitUntil because requests finish asynchronously. The invite tests stay on
 * HomeActivity and check the share intents and the fragment back stack.
 */
package com.app.pooligos.misc;

import static com.app.pooligos.TestServers.server;
import static com.app.pooligos.TestServers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.TextView;

import com.app.pooligos.R;
import com.app.pooligos.TestServers;
import com.app.pooligos.TestUsers;
import com.app.pooligos.activity.AboutUs;
import com.app.pooligos.activity.Feedback;
import com.app.pooligos.activity.HomeActivity;
import com.app.pooligos.activity.Settings;
import com.app.pooligos.fragments.InviteFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {
    static { TestServers.start(); }

    /**
     * Reset by every call to home, so they always name the user of the screen the current test
     * built.
     */
    private String uid, email;

    private HomeActivity home() {
        email = "menu" + System.nanoTime() + "@example.com";
        uid = TestUsers.newUser(email, "secret1", "Mira", "0");
        TestUsers.logIn(uid, email, "Mira", "0");
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Picks the options-menu item on the home screen and builds the screen it starts. */
    private <T extends Activity> T open(int item, Class<T> type) {
        HomeActivity home = home();
        shadowOf(home).clickMenuItem(item);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void notificationSwitchIsKeptByTheServerAndPushesFollowIt() {
        // Menu item id 3 must start Settings; for a new user the switch starts out checked.
        Settings settings = open(3, Settings.class);
        SwitchCompat notifications = settings.findViewById(R.id.notificationSwitch);
        assertTrue(notifications.isChecked());
        // A second user is needed to send the ratings, since the pushes under test are the ones
        // addressed to uid.
        String other = TestUsers.newUser("rater" + System.nanoTime() + "@example.com", "secret1", "Ravi", "1");

        notifications.performClick();
        // Passes only when both the stored setting and the toast match, so the test waits for the
        // server round trip and the on-screen feedback together.
        assertTrue(waitUntil(() -> "0".equals(server().notificationSettingOf(uid))
                && "Notifications turned off".equals(ShadowToast.getTextOfLatestToast())));
        // With notifications off, a rating from the other user must leave the push list for uid
        // empty.
        TestUsers.call("Rating", "fromId", other, "toId", uid, "rating", "4", "poolId", "p" + uid);
        assertTrue(server().pushesTo(uid).isEmpty());

        notifications.performClick();
        assertTrue(waitUntil(() -> "1".equals(server().notificationSettingOf(uid))
                && "Notifications turned on".equals(ShadowToast.getTextOfLatestToast())));
        // After the switch is back on, this second rating gives exactly one push, because the
        // first rating added none.
        TestUsers.call("Rating", "fromId", other, "toId", uid, "rating", "5", "poolId", "p" + uid);
        assertEquals(1, server().pushesTo(uid).size());
        assertTrue(server().pushesTo(uid).get(0).contains("rated you 5 stars"));
    }

    @Test
    public void feedbackIsStoredAndTheScreenCloses() {
        Feedback feedback = open(4, Feedback.class);
        assertEquals("From : " + email, ((TextView) feedback.findViewById(R.id.feedbackTitleFrom)).getText().toString());
        ((EditText) feedback.findViewById(R.id.feedbackContent)).setText("  Great rides, thanks!  ");
        feedback.findViewById(R.id.btnSend).performClick();

        // The screen finishes only after the send, so polling isFinishing waits for the request.
        assertTrue(waitUntil(feedback::isFinishing));
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("Great rides, thanks!"), server().feedbackFrom(uid));
    }

    @Test
    public void blankFeedbackShowsItsMessageAndSendsNothing() {
        Feedback feedback = open(4, Feedback.class);
        ((EditText) feedback.findViewById(R.id.feedbackContent)).setText(" \n ");
        feedback.findViewById(R.id.btnSend).performClick();
        // Idling the main looper runs any posted work first, so the checks that nothing was sent
        // are not made before a pending send could run.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Please enter feedback", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        assertTrue(server().feedbackFrom(uid).isEmpty());
        feedback.findViewById(R.id.imgBack).performClick();
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void aboutUsLinksOpenTheirPagesAndTheMail() {
        AboutUs about = open(5, AboutUs.class);
        // links and urls pair up by index: each click must start one VIEW intent carrying the URL
        // at the same index.
        int[] links = {R.id.webContact, R.id.instaContact, R.id.facebookContact, R.id.twitterContact, R.id.btnTerms};
        String[] urls = {"https://www.ridehub.example", "https://www.instagram.com/ridehub", "https://www.facebook.com/RideHub",
                "https://www.twitter.com/ridehub", "https://ridehub.example/pages/terms"};
        for (int i = 0; i < links.length; i++) {
            about.findViewById(links[i]).performClick();
            // Each intent is removed from the queue as it is read, so every loop pass sees only
            // the intent its own click started.
            Intent view = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(urls[i], view.getDataString());
        }

        about.findViewById(R.id.mailContact).performClick();
        // The mail contact wraps a SENDTO intent in a chooser; the inner intent is read back from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("support@pooligos.example", mail.getData().getSchemeSpecificPart());

        about.findViewById(R.id.imgBack).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void inviteSharesThroughWhatsAppOrFacebookWebAndSkipReturnsHome() {
        HomeActivity home = home();
        TextView title = home.findViewById(R.id.title);
        // Menu item id 2 shows InviteFragment in the container; idling lets the fragment
        // transaction commit before the checks.
        shadowOf(home).clickMenuItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof InviteFragment);
        assertEquals("Invite a friend", title.getText().toString());
        // The store link ends with the package name read at runtime, so the expected message
        // matches under any application id.
        String message = "Hi,\nI have started carpooling using Pooligos. You can download it too and get great benefits out of it."
                + " https://play.google.com/store/apps/details?id=" + home.getPackageName();

        home.findViewById(R.id.btnInviteWhatsapp).performClick();
        Intent whatsApp = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, whatsApp.getAction());
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertEquals("text/plain", whatsApp.getType());
        assertEquals(message, whatsApp.getStringExtra(Intent.EXTRA_TEXT));

        home.findViewById(R.id.btnInviteFB).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The web share puts the message after u= exactly as it is, with no URL encoding.
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + message, web.getDataString());

        // Skip must leave an empty back stack, the title back at Home and no InviteFragment in the
        // container.
        home.findViewById(R.id.btnSkip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("Home", title.getText().toString());
        assertFalse(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof InviteFragment);
    }

    @Test
    public void inviteUsesTheFacebookAppWhenThereAndTellsWhenWhatsAppIsMissing() {
        HomeActivity home = home();
        ResolveInfo facebook = new ResolveInfo();
        facebook.activityInfo = new ActivityInfo();
        facebook.activityInfo.packageName = "com.facebook.katana";
        facebook.activityInfo.name = "com.facebook.composer.shareintent.ImplicitShareIntentHandler";
        facebook.isDefault = true;
        // Only a plain-text SEND handler for the Facebook app is registered; with
        // checkActivities(true) Robolectric fails to start any intent that nothing resolves, so
        // the WhatsApp intent fails and the screen shows its toast.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), facebook);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(home).clickMenuItem(2);
        shadowOf(Looper.getMainLooper()).idle();

        home.findViewById(R.id.btnInviteWhatsapp).performClick();
        assertEquals("WhatsApp not Available", ShadowToast.getTextOfLatestToast());

        // Checking is turned off again so the share intent with an explicit component starts
        // without a matching resolve entry.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        home.findViewById(R.id.btnInviteFB).performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share intent targets the exact component taken from the registered resolve info.
        assertEquals(new ComponentName("com.facebook.katana", facebook.activityInfo.name), share.getComponent());

        // The back key must pop the invite fragment the same way Skip does.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("Home", ((TextView) home.findViewById(R.id.title)).getText().toString());
    }
}
