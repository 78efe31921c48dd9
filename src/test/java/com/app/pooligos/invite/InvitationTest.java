/*
 * Tests pool invitations between several users on the test servers. Other users' requests and
 * replies are made directly through TestUsers.call, while the user under test acts on
 * InvitationActivity's received and sent lists, the profile screens and HomeActivity. Outcomes are
 * checked as row text, snackbars, pendingSeats read back through GetHomeData, and acknowledgement
 * values read from Firebase. The app's current user is switched with logIn between steps. Rows are
 * found by forcing a layout of the list, and every wait polls through waitUntil.
 */
package com.app.pooligos.invite;

import static com.app.pooligos.TestServers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.pooligos.R;
import com.app.pooligos.TestServers;
import com.app.pooligos.TestUsers;
import com.app.pooligos.activity.DriverProfileActivity;
import com.app.pooligos.activity.HomeActivity;
import com.app.pooligos.activity.InvitationActivity;
import com.app.pooligos.activity.PassengerProfileActivity;
import com.app.pooligos.fragments.InviteReceivedFragment;
import com.app.pooligos.fragments.InviteSentFragment;
import com.app.pooligos.utils.API;
import com.app.pooligos.utils.FirebaseKey;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.LocalDate;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class InvitationTest {
    static {
        TestServers.start();
    }

    /**
     * Three days after the day the test runs, so every ride is dated in the future.
     */
    private static final String DATE = LocalDate.now().plusDays(3).toString();

    @Test
    public void acceptFromTheListFormsThePoolAndTheOtherMembersHomeShowsIt() {
        // A offers a have-ride and B a need-ride; B asks to join as a passenger.
        String a = user("Asha"), b = user("Bina");
        String aRide = ride(a, true), bRide = ride(b, false);
        askToJoin(b, bRide, "passenger", a, aRide);

        logIn(b);
        // The controller is kept so B's home can be destroyed at the end.
        ActivityController<HomeActivity> bHomeScreen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity bHome = bHomeScreen.get();
        bHome.findViewById(R.id.tabNeedRide).performClick();
        ListView bRides = bHome.findViewById(R.id.listview);
        // Before any answer, B's need-ride row reads "Not pooled yet".
        assertTrue(waitUntil(() -> rowText(bRides, 0, R.id.txtPoolWith).equals("Not pooled yet")));

        logIn(a);
        HomeActivity aHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
        aHome.findViewById(R.id.tvInvitation).performClick();
        // A's invitation screen comes from the home's invitation tap; its received row must show
        // B's request as Pending.
        InvitationActivity inv = next(aHome, InvitationActivity.class);
        ListView received = list(inv, InviteReceivedFragment.class);
        assertTrue(waitUntil(() -> rowText(received, 0, R.id.txtStatus).equals("Pending")));
        assertEquals("Bina Test", rowText(received, 0, R.id.txtName));

        row(received, 0).findViewById(R.id.btnAccept).performClick();
        logIn(b); // from here the app's user is B, whose home is open when the acknowledgement arrives
        assertTrue(waitUntil(() -> rowText(received, 0, R.id.txtStatus).equals("Accepted")));
        assertTrue(snackbarShows(inv, "Request accepted"));
        // B's home, still open, must update its row to pooled with A, and the server must report
        // "2" pending seats on A's ride.
        assertTrue(waitUntil(() -> rowText(bRides, 0, R.id.txtPoolWith).equals("Pooled with: Asha Test")));
        assertEquals("2", homeRide(a, "haveRides").get("pendingSeats").getAsString());

        // B's sent tab must list A with status Accepted.
        InvitationActivity bInv = Robolectric.buildActivity(InvitationActivity.class).setup().get();
        ListView sent = list(bInv, InviteSentFragment.class);
        assertTrue(waitUntil(() -> sent.getAdapter() != null && rowText(sent, 0, R.id.txtName).equals("Asha Test")));
        assertEquals("Accepted", rowText(sent, 0, R.id.btnStatus));

        Fragment sentTab = fragment(bInv, InviteSentFragment.class); // its view made anew, as on coming back to it
        // Detaching and attaching the fragment recreates its view, so the new list must load its
        // rows again.
        bInv.getSupportFragmentManager().beginTransaction().detach(sentTab).commitNow();
        bInv.getSupportFragmentManager().beginTransaction().attach(sentTab).commitNow();
        ListView sentAgain = list(bInv, InviteSentFragment.class);
        assertTrue(waitUntil(() -> sentAgain.getAdapter() != null && rowText(sentAgain, 0, R.id.txtName).equals("Asha Test")));

        bHomeScreen.destroy(); // a closed home no longer answers B's acknowledgements
        // waitUntil with a condition that never holds is used as a one-second pause; after it the
        // stored value must still read "1".
        new Firebase(API.FIREBASE_CHAT_URL).child(FirebaseKey.USER_ACKNOWLEDGE).child(b).setValue("1");
        waitUntil(() -> false, 1000);
        assertEquals("1", ack(b));
    }

    @Test
    public void repliesFromTheSendersProfileReachTheList() {
        // A receives two requests, from C as a driver and from P as a passenger; the list puts P
        // at row 0 and C at row 1.
        String a = user("Asha"), c = user("Chandra"), p = user("Priya");
        String aRide = ride(a, true);
        askToJoin(c, ride(c, true), "driver", a, aRide);
        askToJoin(p, ride(p, false), "passenger", a, aRide);

        logIn(a);
        InvitationActivity inv = Robolectric.buildActivity(InvitationActivity.class).setup().get();
        ListView received = list(inv, InviteReceivedFragment.class);
        // Both rows must be loaded and row 1 laid out before it is tapped.
        assertTrue(waitUntil(() -> received.getCount() == 2 && row(received, 1) != null));
        assertEquals("Priya Test", rowText(received, 0, R.id.txtName));

        // The driver profile counts as loaded once its vehicle make reads "Swift".
        DriverProfileActivity driver = openProfile(inv, received, 1, DriverProfileActivity.class);
        assertTrue(waitUntil(() -> text(driver.findViewById(R.id.txtVehicleMake)).equals("Swift")));
        assertEquals("Chandra Test", text(driver.findViewById(R.id.txtTitle)));
        // Yes finishes the profile with a result; returnResult hands it to the list. Row 1 must
        // then read Accepted, C's acknowledgement "1", and A's ride "2" pending seats.
        driver.findViewById(R.id.btnYes).performClick();
        returnResult(inv, driver);
        assertTrue(waitUntil(() -> rowText(received, 1, R.id.txtStatus).equals("Accepted")));
        assertTrue(snackbarShows(inv, "Request accepted"));
        assertEquals("1", ack(c));
        assertEquals("2", homeRide(a, "haveRides").get("pendingSeats").getAsString());
        // Reopening the answered request's profile must hide the Yes button.
        assertFalse(openProfile(inv, received, 1, DriverProfileActivity.class).findViewById(R.id.btnYes).isShown());

        PassengerProfileActivity passenger = openProfile(inv, received, 0, PassengerProfileActivity.class);
        // No on the passenger profile must mark row 0 Rejected with its snackbar.
        passenger.findViewById(R.id.btnNo).performClick();
        returnResult(inv, passenger);
        assertTrue(waitUntil(() -> rowText(received, 0, R.id.txtStatus).equals("Rejected")));
        assertTrue(snackbarShows(inv, "Request rejected"));
    }

    @Test
    public void aJoinNeedsEveryMembersAcceptance() {
        // B's request is answered on the server for A, D joins A's pool through
        // TestUsers.joinPool, and only then does C ask to join.
        String a = user("Asha"), b = user("Bina"), c = user("Chitra"), d = user("Dina");
        String aRide = ride(a, true), bRide = ride(b, false);
        String first = askToJoin(b, bRide, "passenger", a, aRide);
        TestUsers.call("poolReply", "action", "4", "poolId", "", "fromId", b, "toId", a, "poolRequestId", first,
                "actionBy", "to", "requestType", "1", "membersDecisionId", "", "isMember", "0");
        TestUsers.joinPool(a, aRide, d, ride(d, false));
        askToJoin(c, ride(c, false), "passenger", a, aRide);

        logIn(a);
        InvitationActivity owner = Robolectric.buildActivity(InvitationActivity.class).setup().get();
        ListView ownerList = list(owner, InviteReceivedFragment.class);
        assertTrue(waitUntil(() -> rowText(ownerList, 0, R.id.txtName).equals("Chitra Test")));
        // The owner's accept marks the row Accepted, but C's acknowledgement stays "" and pending
        // seats read "1", so the join still waits on the members.
        row(ownerList, 0).findViewById(R.id.btnAccept).performClick();
        assertTrue(waitUntil(() -> rowText(ownerList, 0, R.id.txtStatus).equals("Accepted")));
        assertEquals("", ack(c));
        assertEquals("1", homeRide(a, "haveRides").get("pendingSeats").getAsString());

        // one member answers on the requester's profile screen, the other in the list
        logIn(b);
        InvitationActivity bInv = Robolectric.buildActivity(InvitationActivity.class).setup().get();
        ListView bList = list(bInv, InviteReceivedFragment.class);
        assertTrue(waitUntil(() -> rowText(bList, 0, R.id.txtStatus).equals("Pending")));
        PassengerProfileActivity profile = openProfile(bInv, bList, 0, PassengerProfileActivity.class);
        profile.findViewById(R.id.btnYes).performClick();
        returnResult(bInv, profile);
        assertTrue(waitUntil(() -> rowText(bList, 0, R.id.txtStatus).equals("Accepted")));

        logIn(d);
        InvitationActivity member = Robolectric.buildActivity(InvitationActivity.class).setup().get();
        ListView memberList = list(member, InviteReceivedFragment.class);
        assertTrue(waitUntil(() -> rowText(memberList, 0, R.id.txtName).equals("Chitra Test")));
        assertEquals("Pending", rowText(memberList, 0, R.id.txtStatus));
        // Only after the last member accepts do C and A both get acknowledgement "1" and pending
        // seats drop to "0".
        row(memberList, 0).findViewById(R.id.btnAccept).performClick();
        assertTrue(waitUntil(() -> rowText(memberList, 0, R.id.txtStatus).equals("Accepted")));
        assertEquals("1", ack(c));
        assertEquals("1", ack(a));
        assertEquals("0", homeRide(a, "haveRides").get("pendingSeats").getAsString());
    }

    @Test
    public void staleAndEmptyLists() {
        // B asks both A and X, and the request to X is answered on the server while A's list is
        // already open.
        String a = user("Asha"), x = user("Xena"), b = user("Bina");
        String aRide = ride(a, true), xRide = ride(x, true), bRide = ride(b, false);
        askToJoin(b, bRide, "passenger", a, aRide);
        String toX = askToJoin(b, bRide, "passenger", x, xRide);

        logIn(a);
        InvitationActivity inv = Robolectric.buildActivity(InvitationActivity.class).setup().get();
        ListView received = list(inv, InviteReceivedFragment.class);
        assertTrue(waitUntil(() -> rowText(received, 0, R.id.txtStatus).equals("Pending")));
        TestUsers.call("poolReply", "action", "4", "poolId", "", "fromId", b, "toId", x, "poolRequestId", toX,
                "actionBy", "to", "requestType", "1", "membersDecisionId", "", "isMember", "0");
        // Accepting a request the server already settled must give "already answered" and leave
        // the open row Pending.
        row(received, 0).findViewById(R.id.btnAccept).performClick();
        assertTrue(waitUntil(() -> snackbarShows(inv, "This request has already been answered")));
        assertEquals("Pending", rowText(received, 0, R.id.txtStatus));

        // A freshly built screen reloads and shows the row as Rejected; tapping reject then gives
        // "already rejected".
        InvitationActivity again = Robolectric.buildActivity(InvitationActivity.class).setup().get();
        ListView reloaded = list(again, InviteReceivedFragment.class);
        assertTrue(waitUntil(() -> rowText(reloaded, 0, R.id.txtStatus).equals("Rejected")));
        row(reloaded, 0).findViewById(R.id.btnReject).performClick();
        assertTrue(waitUntil(() -> snackbarShows(again, "already rejected")));

        // A new user with no requests must see the no-data layout and a hidden list on both tabs.
        logIn(user("Dev"));
        InvitationActivity empty = Robolectric.buildActivity(InvitationActivity.class).setup().get();
        for (Class<? extends Fragment> tab : new Class[]{InviteReceivedFragment.class, InviteSentFragment.class}) {
            View view = fragment(empty, tab).getView();
            assertTrue(waitUntil(() -> view.findViewById(R.id.layoutNoDataFound).getVisibility() == View.VISIBLE));
            assertEquals(View.GONE, view.findViewById(R.id.listview).getVisibility());
        }
    }

    // ---- input through the server, as the other users' apps make it ----

    private static int count;
    /**
     * Maps each uid made by user() to its email and name, which logIn needs.
     */
    private static final java.util.Map<String, String[]> USERS = new java.util.HashMap<>();

    private static String user(String name) {
        String email = name.toLowerCase() + System.nanoTime() + "." + count++ + "@invite.test";
        String uid = TestUsers.newUser(email, "secret12", name, "0");
        USERS.put(uid, new String[]{email, name});
        return uid;
    }

    private static void logIn(String uid) {
        // The uid must come from user(); other ids have no USERS entry.
        TestUsers.logIn(uid, USERS.get(uid)[0], USERS.get(uid)[1], "0");
    }

    private static String ride(String uid, boolean have) {
        // A have-ride gets a vehicle from addVehicle and a need-ride gets null. All rides share
        // the same coordinates, DATE and 10:30 start, so they match each other.
        return TestUsers.ride(uid, have ? TestUsers.addVehicle(uid) : null, 18.52, 73.85, 18.60, 73.90, DATE, "10:30:00");
    }

    /** The member asks to join the owner's have-ride, as a passenger or as a driver; the request id. */
    private static String askToJoin(String member, String memberRide, String type, String owner, String ownerRide) {
        // A passenger request sends one seat and the member's ride as need-ride id; a driver
        // request leaves seats empty and sends the ride as have-ride id.
        boolean passenger = type.equals("passenger");
        JsonObject r = TestUsers.call("poolAction", "fromId", member, "toId", owner, "action", "1", "fromType", type,
                "toType", "driver", "noOfSeats", passenger ? "1" : "", "rideId", ownerRide, "needRideId", "",
                "poolMemberNeedRideId", passenger ? memberRide : "", "poolMemberHaveRideId", passenger ? "" : memberRide,
                "memberId", member, "ownerId", owner);
        // On failure, the whole server answer becomes the assertion message.
        assertTrue(r.toString(), r.get("isSuccess").getAsBoolean());
        return r.getAsJsonObject("Result").get("poolRequestId").getAsString();
    }

    private static JsonObject homeRide(String uid, String kind) {
        // Takes the first entry of the named array in GetHomeData's Result; these tests call it
        // only for the user's single have-ride.
        return TestUsers.call("GetHomeData", "userId", uid).getAsJsonObject("Result").getAsJsonArray(kind).get(0).getAsJsonObject();
    }

    /** The acknowledgement stored in Firebase for this user, "" when none. */
    private static String ack(String uid) {
        // The single-value listener fills the reference asynchronously. A missing value becomes
        // "", any other value is turned into a string, and a cancellation stores "error ..." so
        // the wait ends and the comparison fails.
        AtomicReference<String> value = new AtomicReference<>();
        new Firebase(API.FIREBASE_CHAT_URL).child(FirebaseKey.USER_ACKNOWLEDGE).child(uid)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        value.set(snapshot.getValue() == null ? "" : "" + snapshot.getValue());
                    }

                    @Override
                    public void onCancelled(FirebaseError error) {
                        value.set("error " + error);
                    }
                });
        assertTrue(waitUntil(() -> value.get() != null));
        return value.get();
    }

    // ---- screens ----

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Unlike Screens.next, this does not wait: the screen must already be started, and it
        // builds and returns the started activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps a received row, checks the profile it starts and builds it. */
    private static <T extends Activity> T openProfile(InvitationActivity inv, ListView list, int i, Class<T> type) {
        row(list, i).findViewById(R.id.parent).performClick();
        // Peeking leaves the start queued, so next can then take the same intent from the plain
        // started queue; the position extra must equal the tapped row's index.
        ShadowActivity.IntentForResult started = shadowOf(inv).peekNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        assertEquals(i, started.intent.getIntExtra("position", -1));
        return next(inv, type);
    }

    /** Waits for the profile screen to finish with its reply, then hands its result to the list, as the system does. */
    private static void returnResult(InvitationActivity inv, Activity profile) {
        // Both Yes and No must finish with RESULT_OK. receiveResult matches the profile's own
        // starting intent to the request and delivers the result to the list screen.
        assertTrue(waitUntil(profile::isFinishing));
        ShadowActivity shadow = shadowOf(profile);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        shadowOf(inv).receiveResult(profile.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    private static Fragment fragment(AppCompatActivity activity, Class<? extends Fragment> type) {
        // Returns the first fragment of that type in the support manager and fails the test if
        // there is none.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f;
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static ListView list(AppCompatActivity activity, Class<? extends Fragment> type) {
        return fragment(activity, type).getView().findViewById(R.id.listview);
    }

    /** The list's row as laid out on a phone screen, or null. */
    private static View row(ListView list, int i) {
        // Measuring and laying out at 1080x3000 on every call makes the ListView create its row
        // views. The index is shifted by the first visible position, and the result is null while
        // that row is not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    private static String rowText(ListView list, int i, int id) {
        View row = row(list, i);
        // "" while the row is missing, so wait conditions stay false instead of throwing.
        return row == null ? "" : text(row.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static boolean snackbarShows(Activity activity, String message) {
        // Waits up to 3000 ms for a snackbar whose text equals the message exactly.
        return waitUntil(() -> hasSnackbar(activity.getWindow().getDecorView(), message), 3000);
    }

    /**
     * Depth-first search that stops at the first snackbar_text view with this text.
     */
    private static boolean hasSnackbar(View view, String message) {
        if (view.getId() == android.support.design.R.id.snackbar_text && text(view).equals(message)) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (hasSnackbar(((ViewGroup) view).getChildAt(i), message)) return true;
        return false;
    }
}
