/*
 * Robolectric tests of push handling. Each payload is delivered the way a GCM receive broadcast
 * arrives and is handled by GcmIntentService, and the notification that gets posted is read back
 * for its text, its flags and the intent a tap would start. The shared helpers are push, tap and
 * shown. Real payloads come from TestServers.server().pushesTo after server actions have produced
 * them, and each test logs in before replaying them. The last test shows that a logged-out app
 * posts nothing.
 */
package com.app.pooligos.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.pooligos.R;
import com.app.pooligos.TestServers;
import com.app.pooligos.TestUsers;
import com.app.pooligos.activity.EmergencyDetailsForwardActivity;
import com.app.pooligos.activity.HomeActivity;
import com.app.pooligos.activity.InvitationActivity;
import com.app.pooligos.activity.NotificationActivity;
import com.app.pooligos.activity.SearchResultActivity;
import com.app.pooligos.fragments.InviteReceivedFragment;
import com.app.pooligos.gcm.GcmIntentService;
import com.app.pooligos.utils.AppPrefs;
import com.app.pooligos.utils.Constants;
import com.app.pooligos.utils.SpKey;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    static {
        // Runs once at class load, before any test method.
        TestServers.start();
    }

    /** Delivers a GCM data message as the push service does (the RECEIVE broadcast with its "msg" extra); returns what was posted. */
    static Notification push(String msg) {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The count taken before delivery lets the method tell a new notification from older ones.
        // When nothing is added it returns null, which the logged-out check relies on.
        int before = shadowOf(nm).size();
        // setPackage limits the broadcast to this app's receivers.
        Intent data = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        // A null msg leaves the extra out entirely, which is one of the fallback inputs.
        if (msg != null) data.putExtra("msg", msg);
        app.sendBroadcast(data);
        // Idling the main looper lets the receiver run and ask for the service.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records the service start. The test checks that the target is
        // GcmIntentService and then runs handleIntent itself on the recorded intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // The last entry is taken as the one just posted.
        return all.size() > before ? all.get(all.size() - 1) : null;
    }

    static Intent tap(Notification notification) {
        // The shadow exposes the intent saved in the PendingIntent without sending it, so the
        // target a tap would open can be checked.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    static String shown(Notification notification, int id) {
        Context app = RuntimeEnvironment.getApplication();
        // The custom RemoteViews are inflated into a throwaway FrameLayout so title and text can
        // be read by view id.
        View content = notification.contentView.apply(app, new FrameLayout(app));
        return ((TextView) content.findViewById(id)).getText().toString();
    }

    @Test
    public void poolRequestPushOpensTheInvitationsWithTheRequest() {
        long n = System.nanoTime();
        String driver = TestUsers.newUser("pd" + n + "@example.com", "secret1", "Dev", "1");
        String rider = TestUsers.newUser("pr" + n + "@example.com", "secret1", "Ritu", "0");
        String drive = TestUsers.ride(driver, TestUsers.addVehicle(driver), 12.1, 22.1, 12.2, 22.2, "2031-04-05", "07:00:00");
        String need = TestUsers.ride(rider, null, 12.1, 22.1, 12.2, 22.2, "2031-04-05", "07:00:00");
        // The passenger asks to join the driver's ride with action 1, which gives the driver a
        // request push.
        TestUsers.call("poolAction", "fromId", rider, "toId", driver, "ownerId", driver, "memberId", rider, "rideId", drive,
                "needRideId", need, "fromType", "passenger", "toType", "driver", "action", "1");
        // The payloads are read before login, and the last one sent to the driver is the request.
        List<String> pushes = TestServers.server().pushesTo(driver);
        TestUsers.logIn(driver, "pd" + n + "@example.com", "Dev", "1");

        Notification posted = push(pushes.get(pushes.size() - 1));
        assertEquals("Pooligos", shown(posted, R.id.title));
        assertEquals("Ritu Test wants to join your ride", shown(posted, R.id.text));
        // FLAG_AUTO_CANCEL is tested by bit mask, so other flags may also be set.
        assertTrue((posted.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent open = tap(posted);
        assertEquals(InvitationActivity.class.getName(), open.getComponent().getClassName());
        // The tap intent carries fromPush true.
        assertTrue(open.getBooleanExtra("fromPush", false));

        InvitationActivity invitations = Robolectric.buildActivity(InvitationActivity.class, open).setup().get();
        ListView received = null;
        // Finds the received-invitations fragment among those the activity holds. If none is
        // present, received stays null and the wait below fails.
        for (Fragment f : invitations.getSupportFragmentManager().getFragments())
            if (f instanceof InviteReceivedFragment) received = f.getView().findViewById(R.id.listview);
        ListView list = received;
        // Rows arrive from the server, so the test waits for exactly one.
        assertTrue(TestServers.waitUntil(() -> list.getAdapter().getCount() == 1));
        assertEquals("Ritu Test", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtName)).getText().toString());
    }

    @Test
    public void eachPushTypeOpensItsScreenWithItsExtras() throws Exception {
        long n = System.nanoTime();
        String driver = TestUsers.newUser("td" + n + "@example.com", "secret1", "Tara", "0");
        String rider = TestUsers.newUser("tr" + n + "@example.com", "secret1", "Raj", "1");
        String need = TestUsers.ride(rider, null, 13.1, 23.1, 13.2, 23.2, "2031-05-06", "18:30:00");
        String drive = TestUsers.ride(driver, TestUsers.addVehicle(driver), 13.1, 23.1, 13.2, 23.2, "2031-05-06", "18:30:00");
        // Here the driver invites the passenger with action 2, the reverse of a join request. The
        // reply carries the new poolRequestId.
        String q = TestUsers.call("poolAction", "fromId", driver, "toId", rider, "ownerId", driver, "memberId", rider, "rideId", drive,
                "needRideId", need, "fromType", "driver", "toType", "passenger", "action", "2")
                .getAsJsonObject("Result").get("poolRequestId").getAsString();
        // The reply to that request uses action 5 and isMember 0. Its push to the driver later
        // reads as a decline.
        TestUsers.call("poolReply", "poolRequestId", q, "action", "5", "isMember", "0");
        TestUsers.ride(rider, null, 13.1, 23.1, 13.2, 23.2, "2031-05-06", "18:30:00");
        // The payloads are read in the order the calls above produced them, and the test indexes
        // each list from 0.
        List<String> toRider = TestServers.server().pushesTo(rider), toDriver = TestServers.server().pushesTo(driver);
        TestUsers.logIn(rider, "tr" + n + "@example.com", "Raj", "1");

        // The first push to the passenger has pushType 12. It opens the notification list with the
        // need ride's search extras and the raw payload under PushData.
        Intent opened = tap(push(toRider.get(0)));
        assertEquals("12", new JSONObject(toRider.get(0)).getString("pushType"));
        assertEquals(NotificationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(need, opened.getStringExtra(SpKey.sid));
        assertEquals(SpKey.NeedRide, opened.getStringExtra(SpKey.SearchType));
        // The source latitude arrives as the string "13.1", the value the ride was created with.
        assertEquals("13.1", opened.getStringExtra(SpKey.SourceLat));
        assertEquals(toRider.get(0), opened.getStringExtra(SpKey.PushData));

        opened = tap(push(toRider.get(1)));
        assertEquals("2", new JSONObject(toRider.get(1)).getString("pushType"));
        assertEquals(InvitationActivity.class.getName(), opened.getComponent().getClassName());

        // The first push to the driver is the decline. Its tap opens the list with the
        // UpdateHaveRide action instead of extras.
        Notification declined = push(toDriver.get(0));
        assertEquals("Raj Test declined your pool request", shown(declined, R.id.text));
        opened = tap(declined);
        assertEquals(NotificationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Constants.UpdateHaveRide, opened.getAction());

        // pushType 11 opens search results for the driver's own drive, with the ride time as a
        // string extra.
        opened = tap(push(toDriver.get(1)));
        assertEquals("11", new JSONObject(toDriver.get(1)).getString("pushType"));
        assertEquals(SearchResultActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(drive, opened.getStringExtra(SpKey.sid));
        assertEquals(SpKey.HaveRide, opened.getStringExtra(SpKey.SearchType));
        assertEquals("18:30:00", opened.getStringExtra(SpKey.RideTime));

        // A hand-built chat payload of type 22. The shown text is the senderImage value, then " :
        // ", then pushMessage.
        Notification chat = push("{\"pushType\":\"22\",\"pushMessage\":\"on my way\",\"senderImage\":\"Tara\"}");
        assertEquals("Pool Message", shown(chat, R.id.title));
        assertEquals("Tara : on my way", shown(chat, R.id.text));
        opened = tap(chat);
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Constants.UpdateHaveRide, opened.getAction());

        // Type 100 forwards its rideType, rideId and poolId as extras of the same names.
        opened = tap(push("{\"pushType\":\"100\",\"pushMessage\":\"Ride started\",\"rideType\":\"needRide\",\"rideId\":\"" + need
                + "\",\"poolId\":\"7\"}"));
        assertEquals(EmergencyDetailsForwardActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(need, opened.getStringExtra("rideId"));
        assertEquals("needRide", opened.getStringExtra("rideType"));
        assertEquals("7", opened.getStringExtra("poolId"));

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Six payloads were delivered in this test and six notifications remain. So no push
        // replaced an earlier one.
        assertEquals("each push keeps its own notification", 6, shadowOf(nm).size());
    }

    @Test
    public void brokenPayloadFallsBackAndLoggedOutPostsNothing() {
        // Marks the app as logged in through its prefs without a server login.
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).putData(SpKey.isLogged, true);
        // Three inputs with no usable type: one without pushType, a type 100 missing rideType and
        // poolId, and no msg extra at all. Each falls back to the generic title, "no message" and
        // the home screen.
        for (String msg : new String[]{"{\"pushMessage\":\"no type\"}", "{\"pushType\":\"100\",\"pushMessage\":\"x\",\"rideId\":\"1\"}", null}) {
            Notification posted = push(msg);
            assertEquals("Pooligos", shown(posted, R.id.title));
            assertEquals("no message", shown(posted, R.id.text));
            assertEquals(HomeActivity.class.getName(), tap(posted).getComponent().getClassName());
            // "" + msg turns null into the string "null", so the missing extra is expected to
            // arrive in PushData as "null".
            assertEquals("" + msg, tap(posted).getStringExtra(SpKey.PushData));
        }

        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).putData(SpKey.isLogged, false);
        // Once the flag is false, push finds no new notification and returns null.
        assertNull(push("{\"pushType\":\"1\",\"pushMessage\":\"hello\"}"));
    }
}
