/*
 * Robolectric tests of the notification list and the home screen's unread badge, run against the
 * test servers. Each test first builds its fixtures with TestUsers server calls and then logs the
 * user in, so the activities built afterwards load that user's data. Content that loads
 * asynchronously is polled with TestServers.waitUntil rather than read at once. The first test
 * follows a pool request from the badge on the home screen into the list rows and back. The second
 * covers an empty list and the offline toast.
 */
package com.app.pooligos.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.pooligos.R;
import com.app.pooligos.TestServers;
import com.app.pooligos.TestUsers;
import com.app.pooligos.activity.HomeActivity;
import com.app.pooligos.activity.NotificationActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    static {
        // Runs once when the class loads, before any test method builds an activity.
        TestServers.start();
    }

    @Test
    public void anotherUsersPoolRequestIsListedNewestFirstAndCountedOnTheBadge() {
        // The nanosecond stamp makes each e-mail unique, so repeated runs against the same servers
        // never reuse an account.
        long n = System.nanoTime();
        String me = TestUsers.newUser("nd" + n + "@example.com", "secret1", "Dina", "0");
        String other = TestUsers.newUser("np" + n + "@example.com", "secret1", "Pavan", "1");
        // Both rides share the route, date and time. This one carries a vehicle and the next
        // passes null, so the same trip is stored once with a car and once without.
        String drive = TestUsers.ride(me, TestUsers.addVehicle(me), 11.1, 21.1, 11.2, 21.2, "2031-03-04", "08:15:00");
        String need = TestUsers.ride(other, null, 11.1, 21.1, 11.2, 21.2, "2031-03-04", "08:15:00");
        // The other user, as passenger, sends action 1 from their ride to this user's drive. That
        // creates the request the list must show.
        TestUsers.call("poolAction", "fromId", other, "toId", me, "ownerId", me, "memberId", other, "rideId", drive,
                "needRideId", need, "fromType", "passenger", "toType", "driver", "action", "1");
        // The login comes after the server calls, so the screens built below read the finished
        // state.
        TestUsers.logIn(me, "nd" + n + "@example.com", "Dina", "0");

        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        TextView badge = home.get().findViewById(R.id.txtBadge);
        // The badge fills in asynchronously, so the test waits for it to appear. Its count of 2
        // matches the two rows the list shows later.
        assertTrue(TestServers.waitUntil(() -> badge.getVisibility() == View.VISIBLE));
        assertEquals("2", badge.getText().toString());

        home.get().findViewById(R.id.tvNotification).performClick();
        // Robolectric only records the started intent, so the list activity is then built by hand
        // from that same intent.
        Intent started = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), started.getComponent().getClassName());
        NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class, started).setup().get();
        ListView rows = list.findViewById(R.id.listview);
        // The adapter may still be null while the list loads, so it is checked before its count.
        assertTrue(TestServers.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2));
        // Row 0 is the request just sent and row 1 is the earlier match note, so the list runs
        // newest first.
        View newest = rows.getAdapter().getView(0, null, rows), older = rows.getAdapter().getView(1, null, rows);
        assertEquals("Pavan Test", text(newest, R.id.txtName));
        assertEquals("Pavan Test wants to join your ride", text(newest, R.id.txtMessage));
        assertEquals("From - To", text(newest, R.id.txtRoute));
        // Date and time are joined by two spaces.
        assertEquals("2031-03-04  08:15:00", text(newest, R.id.txtDateTime));
        assertEquals("A passenger is looking for a ride like yours", text(older, R.id.txtMessage));
        // The expected time is rebuilt from the server's notification_created milliseconds in the
        // default locale and time zone, so the check does not depend on when the server ran.
        JsonObject first = TestUsers.call("GetNotificationList", "userId", me).getAsJsonArray("Result").get(0).getAsJsonObject();
        assertEquals(new SimpleDateFormat("dd MMM yyyy, hh:mm aa").format(new Date(first.get("notification_created").getAsLong())),
                text(newest, R.id.txtTime));

        // The list has now been opened, and a pause/resume cycle of home must hide the badge.
        home.pause().resume();
        assertTrue(TestServers.waitUntil(() -> badge.getVisibility() == View.GONE));
    }

    @Test
    public void noNotificationsShowsTheEmptyViewAndOfflineSaysSo() {
        long n = System.nanoTime();
        // A new user with no rides has no notifications.
        String me = TestUsers.newUser("ne" + n + "@example.com", "secret1", "Esha", "0");
        TestUsers.logIn(me, "ne" + n + "@example.com", "Esha", "0");
        NotificationActivity empty = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        View noData = empty.findViewById(R.id.layoutNoDataFound);
        assertTrue(TestServers.waitUntil(() -> noData.getVisibility() == View.VISIBLE));
        // The no-data layout takes the list's place instead of showing an empty list.
        assertEquals(View.GONE, empty.findViewById(R.id.listview).getVisibility());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the shadow connectivity manager report no connection, so a
        // freshly built list toasts instead of loading.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(NotificationActivity.class).setup();
        assertEquals("No Internet Available", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads a row's TextView by id as a plain string.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
