/*
 * Robolectric tests of rating pool members, reusing PoolChatTest's fixtures and helpers. members
 * opens a chat and its menu item with id 2 to reach FeedbackMemberList. A rating is given either
 * through RatingActivity or with a row's own submit button. Each result is checked on the server
 * through reviewsOf and in the rated user's profile. Home is expected only after the last unrated
 * member in a list is rated.
 */
package com.app.pooligos.pool;

import static com.app.pooligos.TestUsers.addVehicle;
import static com.app.pooligos.TestUsers.joinPool;
import static com.app.pooligos.TestUsers.logIn;
import static com.app.pooligos.TestUsers.newUser;
import static com.app.pooligos.TestUsers.ride;
import static com.app.pooligos.pool.PoolChatTest.DAY;
import static com.app.pooligos.pool.PoolChatTest.next;
import static com.app.pooligos.pool.PoolChatTest.openChat;
import static com.app.pooligos.pool.PoolChatTest.row;
import static com.app.pooligos.pool.PoolChatTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import com.app.pooligos.R;
import com.app.pooligos.TestServers;
import com.app.pooligos.activity.ChatActivity;
import com.app.pooligos.activity.CreateProfileActivity;
import com.app.pooligos.activity.FeedbackMemberList;
import com.app.pooligos.activity.HomeActivity;
import com.app.pooligos.activity.RatingActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PoolRatingTest {

    static {
        // Runs once at class load, before any test method.
        TestServers.start();
    }

    private static FeedbackMemberList members(boolean needRide) {
        ChatActivity chat = openChat(needRide);
        assertTrue(shadowOf(chat).clickMenuItem(2));
        return next(chat, FeedbackMemberList.class);
    }

    private static boolean wentHome(Activity activity) {
        // peek leaves the intent queued, so polling this inside waitUntil does not consume it.
        Intent home = shadowOf(activity).peekNextStartedActivity();
        return home != null && home.getComponent().getClassName().equals(HomeActivity.class.getName());
    }

    /**
     * The array holds id, e-mail and first name. The login uses type "1", and the method waits for
     * the profile's rating bar to reach the given stars.
     */
    private static void assertProfileRating(String[] user, int stars) {
        logIn(user[0], user[1], user[2], "1");
        RatingBar shown = Robolectric.buildActivity(CreateProfileActivity.class).setup().get().findViewById(R.id.ratingBar);
        assertTrue(TestServers.waitUntil(() -> shown.getRating() == stars));
    }

    @Test
    public void ratingTheLastMemberStoresItShowsInTheirProfileAndGoesHome() {
        String[] u = PoolChatTest.pooledPair();
        logIn(u[0], u[2], "Asha", "0");
        FeedbackMemberList list = members(false);
        View ravi = row(list.findViewById(R.id.memberListFeedback), 0);
        assertEquals("Ravi Test", text(ravi, R.id.txtName));
        ravi.performClick();
        RatingActivity rating = next(list, RatingActivity.class);
        // The info line is the name, a comma, a number and "(M)".
        assertTrue(text(rating.findViewById(R.id.parent), R.id.txtInfo).matches("Ravi Test, \\d+\\(M\\)"));
        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(4);
        rating.findViewById(R.id.radioOnTimeYes).performClick();
        ((RadioGroup) rating.findViewById(R.id.rg_likeAgain)).getChildAt(1).performClick();
        ((EditText) rating.findViewById(R.id.etFeedback)).setText("Punctual");
        rating.findViewById(R.id.btnSubmit).performClick();
        // Rating the only member leads home and finishes the rating screen.
        assertTrue(TestServers.waitUntil(() -> wentHome(rating)));
        assertTrue(rating.isFinishing());

        List<String> given = TestServers.server().reviewsOf(u[1]);
        assertEquals(1, given.size());
        JsonObject review = new JsonParser().parse(given.get(0)).getAsJsonObject();
        assertEquals(u[0], review.get("fromId").getAsString());
        // The float rating reaches the server as "4.0".
        assertEquals("4.0", review.get("rating").getAsString());
        assertEquals("1", review.get("isOnTime").getAsString());
        // The second child of rg_likeAgain is sent as isAgain "0".
        assertEquals("0", review.get("isAgain").getAsString());
        assertEquals("Punctual", review.get("reviews").getAsString());
        assertProfileRating(new String[]{u[1], u[3], "Ravi"}, 4);
    }

    @Test
    public void eachMemberIsRatedOnceAndHomeComesAfterTheLastOfThem() {
        long n = System.nanoTime();
        String asha = newUser("asha" + n + "@example.com", "secret1", "Asha", "0");
        String ravi = newUser("ravi" + n + "@example.com", "secret1", "Ravi", "1");
        String meera = newUser("meera" + n + "@example.com", "secret1", "Meera", "0");
        String haveRide = ride(asha, addVehicle(asha), 18.5204, 73.8567, 18.5590, 73.7868, DAY, "09:30");
        joinPool(asha, haveRide, ravi, ride(ravi, null, 18.5210, 73.8570, 18.5580, 73.7870, DAY, "09:30"));
        // A third user joins the same drive, so the owner's list has two members.
        joinPool(asha, haveRide, meera, ride(meera, null, 18.5200, 73.8560, 18.5585, 73.7865, DAY, "09:30"));

        // The owner rates through RatingActivity: a member who is not the last goes back to the list.
        logIn(asha, "asha" + n + "@example.com", "Asha", "0");
        FeedbackMemberList list = members(false);
        ListView rows = list.findViewById(R.id.memberListFeedback);
        row(rows, 0).performClick();
        Intent asked = shadowOf(list).getNextStartedActivity();
        // The first member opened from this list gets serverHit false. After that rating, the
        // remaining member gets true, as checked below.
        assertFalse(asked.getBooleanExtra("serverHit", true));
        RatingActivity rating = Robolectric.buildActivity(RatingActivity.class, asked).setup().get();
        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(5);
        rating.findViewById(R.id.btnSubmit).performClick();
        assertTrue(TestServers.waitUntil(rating::isFinishing));
        // This is not the last member, so the screen returns RESULT_OK and starts nothing.
        assertEquals(Activity.RESULT_OK, shadowOf(rating).getResultCode());
        assertNull(shadowOf(rating).getNextStartedActivity());
        // Hands the result back to the list as the framework would, which marks that row as rated.
        shadowOf(list).receiveResult(asked, Activity.RESULT_OK, shadowOf(rating).getResultIntent());
        row(rows, 0).performClick();
        assertEquals("You have already submitted the rating of this Member", ShadowToast.getTextOfLatestToast());
        row(rows, 1).performClick();
        assertTrue(shadowOf(list).getNextStartedActivity().getBooleanExtra("serverHit", false));

        // A member rates with each row's own submit button.
        logIn(meera, "meera" + n + "@example.com", "Meera", "0");
        FeedbackMemberList own = members(true);
        ListView ownRows = own.findViewById(R.id.memberListFeedback);
        assertEquals("Asha Test", text(row(ownRows, 0), R.id.txtName));
        View raviRow = row(ownRows, 1);
        ((RatingBar) raviRow.findViewById(R.id.ratingBar)).setRating(1);
        raviRow.findViewById(R.id.btnSubmit).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(TestServers.waitUntil(() -> !progress.isShowing()));
        // This member now has two reviews: the owner's 5 and this 1.
        assertEquals(2, TestServers.server().reviewsOf(ravi).size());
        // One member in this list is still unrated, so home has not been started.
        assertFalse(wentHome(own));
        raviRow.findViewById(R.id.btnSubmit).performClick();
        assertEquals("you have already submitted the feedback", ShadowToast.getTextOfLatestToast());
        // Rebinding the rated row's view for position 0 must show that member's own 0 stars, not
        // the 1 just set.
        ownRows.getAdapter().getView(0, raviRow, ownRows); // Ravi's row recycled for Asha shows her own stars
        assertEquals(0f, ((RatingBar) raviRow.findViewById(R.id.ratingBar)).getRating(), 0);
        View ashaRow = row(ownRows, 0);
        ((RatingBar) ashaRow.findViewById(R.id.ratingBar)).setRating(3);
        ashaRow.findViewById(R.id.btnSubmit).performClick();
        // The last unrated member is now done, so home follows.
        assertTrue(TestServers.waitUntil(() -> wentHome(own)));
        // The two reviews of 5 and 1 average to 3, which the profile must show.
        assertProfileRating(new String[]{ravi, "ravi" + n + "@example.com", "Ravi"}, 3);
    }
}
