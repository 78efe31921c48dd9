/*
 * Robolectric tests that drive the search results screen through sending pool requests against
 * test servers, then check both the screen (button text, snackbars) and the server's list of
 * requests sent by the user. Each test builds fresh users and rides with SearchResultTest helpers,
 * opens a search, taps a row's request or invite button and plays out the confirmation screen. The
 * next helper turns the start the list recorded into a live activity, and back later hands that
 * screen's result back to the list. Tests cover a passenger asking a driver, a driver pooling with
 * two drivers, and a passenger and a driver each inviting a passenger.
 */
package com.app.pooligos.search;

import static com.app.pooligos.TestServers.waitUntil;
import static com.app.pooligos.search.SearchResultTest.DATE;
import static com.app.pooligos.search.SearchResultTest.DLAT;
import static com.app.pooligos.search.SearchResultTest.DLNG;
import static com.app.pooligos.search.SearchResultTest.SLAT;
import static com.app.pooligos.search.SearchResultTest.SLNG;
import static com.app.pooligos.search.SearchResultTest.driverRide;
import static com.app.pooligos.search.SearchResultTest.newArea;
import static com.app.pooligos.search.SearchResultTest.rows;
import static com.app.pooligos.search.SearchResultTest.search;
import static com.app.pooligos.search.SearchResultTest.text;
import static com.app.pooligos.search.SearchResultTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.pooligos.R;
import com.app.pooligos.TestServers;
import com.app.pooligos.TestUsers;
import com.app.pooligos.activity.ConfirmPoolWithDriverActivity;
import com.app.pooligos.activity.ConfirmPoolWithPassengerActivity;
import com.app.pooligos.activity.SearchResultActivity;
import com.app.pooligos.fragments.SearchDriverFragment;
import com.app.pooligos.fragments.SearchPassengerFragment;
import com.app.pooligos.utils.SpKey;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PoolRequestTest {
    static {
        // Runs once when the class loads, so the servers are up before the first test builds users
        // or searches.
        TestServers.start();
    }

    /** Opens the screen the search list started, as the system would. */
    static <T extends Activity> T next(SearchResultActivity a, Class<T> type) {
        // Peeking leaves the recorded start queued, so calling next again builds a second,
        // separate screen from the same intent; the first test relies on this to get a stale
        // duplicate.
        IntentForResult started = shadowOf(a).peekNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        // setup moves the activity through create, start and resume so its buttons can be clicked
        // at once.
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Waits for the screen to finish and hands its result to the search list. */
    static void back(SearchResultActivity a, Activity child) {
        // Finishing can follow a server reply, so this polls rather than checking once.
        assertTrue(waitUntil(child::isFinishing));
        // Unlike the peek in next, this takes the recorded start off the queue, pairing it with
        // the delivered result.
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // Running queued main-thread work lets the list apply the result, such as relabelling the
        // button and showing the snackbar, before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Returns the text of every snackbar in the window's view tree, in depth-first order; the list
     * is empty when none is shown.
     */
    static List<String> snackbars(Activity a) {
        List<String> texts = new ArrayList<>();
        collect(a.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        if (v.getId() == android.support.design.R.id.snackbar_text) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
    }

    /** The requests the server keeps as sent by this user, newest first. */
    static JsonArray sent(String uid) {
        return TestUsers.call("sendInvitesList", "userId", uid).getAsJsonArray("Result");
    }

    /**
     * Checks one request entry from sent against the expected target user, request type, sender
     * and receiver roles and ride, and that its toStatus is "0".
     */
    static void assertRequest(JsonObject q, String toId, String type, String fromType, String toType, String rideId) {
        assertEquals(toId, q.get("toId").getAsString());
        assertEquals(type, q.get("requestType").getAsString());
        // Joining both roles into one string makes a mismatch report both of them together.
        assertEquals(fromType + ">" + toType, q.get("fromType").getAsString() + ">" + q.get("toType").getAsString());
        assertEquals(rideId, q.get("rideId").getAsString());
        assertEquals("0", q.get("toStatus").getAsString());
    }

    @Test
    public void passengerRequestsADriverAndANewSearchStillReportsIt() {
        newArea();
        String driver = user("Dev", "1"), me = user("Priya", "0");
        String offer = driverRide(driver, 0.002, DATE);
        String mine = TestUsers.ride(me, null, SLAT, SLNG, DLAT, DLNG, DATE, "09:00");
        SearchResultActivity a = search(me, SpKey.NeedRide, mine);
        rows(a, SearchDriverFragment.class, 1).getChildAt(0).findViewById(R.id.btnRequest).performClick();

        ConfirmPoolWithDriverActivity no = next(a, ConfirmPoolWithDriverActivity.class);
        // Declining closes the screen without sending anything, which the empty server list then
        // confirms.
        no.findViewById(R.id.btnNo).performClick();
        assertTrue(no.isFinishing());
        assertEquals(0, sent(me).size());

        // Both screens come from the same still-queued start, so each holds the same request.
        ConfirmPoolWithDriverActivity yes = next(a, ConfirmPoolWithDriverActivity.class);
        ConfirmPoolWithDriverActivity stale = next(a, ConfirmPoolWithDriverActivity.class);
        yes.findViewById(R.id.btnYes).performClick();
        back(a, yes);
        assertEquals("Requested", text(rows(a, SearchDriverFragment.class, 1).getChildAt(0), R.id.btnRequest));
        assertTrue(snackbars(a).contains("Request sent"));
        assertEquals(1, sent(me).size());
        // A passenger asking a driver is sent as type "1" against the driver's ride.
        assertRequest(sent(me).get(0).getAsJsonObject(), driver, "1", "passenger", "driver", offer);

        // The second screen is stale: the server already has this request, so the screen stays
        // open and shows a snackbar instead of finishing.
        stale.findViewById(R.id.btnYes).performClick();
        assertTrue(waitUntil(() -> snackbars(stale).contains("A request has already been sent")));
        assertFalse(stale.isFinishing());

        // A new search reloads the row from the server, so it must already show "Requested".
        SearchResultActivity again = search(me, SpKey.NeedRide, mine);
        View row = rows(again, SearchDriverFragment.class, 1).getChildAt(0);
        assertEquals("Requested", text(row, R.id.btnRequest));
        // Earlier starts are cleared so the assertNull below sees only what this click starts.
        shadowOf(again).clearNextStartedActivities();
        row.findViewById(R.id.btnRequest).performClick();
        // A row already requested only shows a snackbar and opens no confirmation screen.
        assertTrue(waitUntil(() -> snackbars(again).contains("already requested")));
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void driverPoolsWithAnotherDriverWithOrWithoutOwnVehicle() {
        newArea();
        String withCar = user("Vikram", "1"), withoutCar = user("Wasim", "1"), me = user("Mohan", "1");
        String theirs1 = driverRide(withCar, 0.001, DATE), theirs2 = driverRide(withoutCar, 0.002, DATE);
        String mine = driverRide(me, 0, DATE);
        SearchResultActivity a = search(me, SpKey.HaveRide, mine);
        // Tab index 1 is the one whose driver list, with both other drivers, is read in the loop.
        a.<TabLayout>findViewById(R.id.tabs).getTabAt(1).select();

        for (int row = 0; row < 2; row++) {
            rows(a, SearchDriverFragment.class, 2).getChildAt(row).findViewById(R.id.btnRequest).performClick();
            // The click shows a dialog asking whether the driver brings their own vehicle; the
            // latest shown dialog is that one.
            AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
            // Only the first row picks the own-vehicle option; the second row keeps the dialog's
            // default.
            if (row == 0) choice.findViewById(R.id.rbWithOwnVehicle).performClick();
            choice.findViewById(R.id.tvDone).performClick();
            ConfirmPoolWithDriverActivity confirm = next(a, ConfirmPoolWithDriverActivity.class);
            confirm.findViewById(R.id.btnYes).performClick();
            back(a, confirm);
            assertEquals("Requested", text(rows(a, SearchDriverFragment.class, 2).getChildAt(row), R.id.btnRequest));
        }
        // with my own vehicle I invite the other driver into my ride; without it I ask to join theirs.
        assertRequest(sent(me).get(1).getAsJsonObject(), withCar, "2", "driver", "driver", theirs1);
        assertRequest(sent(me).get(0).getAsJsonObject(), withoutCar, "1", "driver", "driver", theirs2);
    }

    @Test
    public void passengerAndDriverInviteAPassenger() {
        newArea();
        String other = user("Neha", "0"), driver = user("Raj", "1"), me = user("Sara", "0");
        // The other passenger starts slightly north of this user's start but shares the
        // destination, date and time.
        String theirs = TestUsers.ride(other, null, SLAT + 0.001, SLNG, DLAT, DLNG, DATE, "09:00");
        String mine = TestUsers.ride(me, null, SLAT, SLNG, DLAT, DLNG, DATE, "09:00");
        String offer = driverRide(driver, 0, DATE);

        SearchResultActivity a = search(me, SpKey.NeedRide, mine);
        a.<TabLayout>findViewById(R.id.tabs).getTabAt(1).select();
        rows(a, SearchPassengerFragment.class, 1).getChildAt(0).findViewById(R.id.btnInvite).performClick();
        ConfirmPoolWithPassengerActivity c1 = next(a, ConfirmPoolWithPassengerActivity.class);
        c1.findViewById(R.id.btnYes).performClick();
        back(a, c1);
        assertEquals("Requested", text(rows(a, SearchPassengerFragment.class, 1).getChildAt(0), R.id.btnInvite));
        // Inviting a passenger is sent as type "2" against that passenger's own ride.
        assertRequest(sent(me).get(0).getAsJsonObject(), other, "2", "passenger", "passenger", theirs);

        SearchResultActivity d = search(driver, SpKey.HaveRide, offer);
        // The driver's passenger tab lists two rows, and the name check confirms that row 1 is
        // Neha before it is clicked.
        View row = rows(d, SearchPassengerFragment.class, 2).getChildAt(1);
        assertEquals("Neha Test", text(row, R.id.txtName));
        row.findViewById(R.id.btnInvite).performClick();
        ConfirmPoolWithPassengerActivity c2 = next(d, ConfirmPoolWithPassengerActivity.class);
        c2.findViewById(R.id.btnYes).performClick();
        back(d, c2);
        assertEquals("Requested", text(rows(d, SearchPassengerFragment.class, 2).getChildAt(1), R.id.btnInvite));
        // The driver's invite names the same ride as the passenger's, differing only in the sender
        // role.
        assertRequest(sent(driver).get(0).getAsJsonObject(), other, "2", "driver", "passenger", theirs);
    }
}
