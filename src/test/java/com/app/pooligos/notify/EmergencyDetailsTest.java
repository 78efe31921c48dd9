/*
 * Covers EmergencyDetailsForwardActivity, which asks the server to send a rider's ride details to
 * their emergency contact. The first test builds a pool between a new driver and rider through
 * direct server calls, opens the screen from a tapped push and checks the SMS and e-mail records;
 * the second shows that a refusal from the server keeps the screen open and sends nothing; the
 * third opens the screen from each button of PassengerProfilePushActivity. nanoTime suffixes keep
 * the accounts distinct across runs.
 */
package com.app.pooligos.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.app.pooligos.R;
import com.app.pooligos.TestServers;
import com.app.pooligos.TestUsers;
import com.app.pooligos.activity.EmergencyDetailsForwardActivity;
import com.app.pooligos.activity.HomeActivity;
import com.app.pooligos.activity.PassengerProfilePushActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmergencyDetailsTest {

    static {
        TestServers.start();
    }

    @Test
    public void rideStartPushForwardsThePoolDetailsToTheEmergencyContact() {
        long n = System.nanoTime();
        String driver = TestUsers.newUser("ed" + n + "@example.com", "secret1", "Dev", "1");
        String rider = TestUsers.newUser("er" + n + "@example.com", "secret1", "Ritu", "0");
        // Both rides share the same endpoints, date and time; the rider's ride passes null for the
        // vehicle, the driver's uses the vehicle just added.
        String drive = TestUsers.ride(driver, TestUsers.addVehicle(driver), 14.1, 24.1, 14.2, 24.2, "2031-06-07", "09:00:00");
        String need = TestUsers.ride(rider, null, 14.1, 24.1, 14.2, 24.2, "2031-06-07", "09:00:00");
        // The pool request id is read from the Result object of the reply, because poolReply on
        // the next line needs it.
        String q = TestUsers.call("poolAction", "fromId", rider, "toId", driver, "ownerId", driver, "memberId", rider, "rideId", drive,
                "needRideId", need, "fromType", "passenger", "toType", "driver", "action", "1")
                .getAsJsonObject("Result").get("poolRequestId").getAsString();
        TestUsers.call("poolReply", "poolRequestId", q, "action", "4", "isMember", "0");
        // Logging in only after the server setup makes the screen act as the rider.
        TestUsers.logIn(rider, "er" + n + "@example.com", "Ritu", "0");

        // PushTest.push and tap turn the JSON payload into the intent that tapping the
        // notification would start; the needRide id ties the screen to the rider's own ride.
        Intent open = PushTest.tap(PushTest.push("{\"pushType\":\"100\",\"pushMessage\":\"Your ride has started\","
                + "\"rideType\":\"needRide\",\"rideId\":\"" + need + "\",\"poolId\":\"1\"}"));
        EmergencyDetailsForwardActivity screen = Robolectric.buildActivity(EmergencyDetailsForwardActivity.class, open).setup().get();
        // Choosing both channels is what makes the two records, SMS and then e-mail, that are
        // checked below.
        screen.findViewById(R.id.radioBoth).performClick();
        screen.findViewById(R.id.btnYes).performClick();
        assertTrue(TestServers.waitUntil(() -> screen.isFinishing()));

        assertEquals("Details sent to Contact", ShadowToast.getTextOfLatestToast());
        // After a successful send the screen starts HomeActivity as well as finishing.
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        List<String> sent = TestServers.server().emergencyMessagesOf(rider);
        assertEquals(2, sent.size());
        // The SMS names the rider, route and date; the vehicle text contains the driver's id,
        // which shows the message used this pool's driver.
        assertTrue(sent.get(0), sent.get(0).startsWith("SMS to 9000000000: Ritu Test is travelling from From to To on 2031-06-07"));
        assertTrue(sent.get(0), sent.get(0).contains("Swift White MH12" + driver) && sent.get(0).contains("Dev Test"));
        assertTrue(sent.get(1), sent.get(1).startsWith("E-mail to contact@example.com: "));
    }

    @Test
    public void refusedForwardShowsTheServersAnswerAndNoSendsNothing() {
        long n = System.nanoTime();
        String me = TestUsers.newUser("ex" + n + "@example.com", "secret1", "Esha", "0");
        String need = TestUsers.ride(me, null, 15.1, 25.1, 15.2, 25.2, "2031-07-08", "10:00:00");
        // Sets the emergency contact with an empty e-mail, so choosing e-mail below is refused by
        // the server.
        TestUsers.call("CreateProfileSecond", "userId", me, "name", "Contact", "email", "", "mobile", "9000000001");
        TestUsers.logIn(me, "ex" + n + "@example.com", "Esha", "0");
        Intent open = new Intent().putExtra("rideId", need).putExtra("rideType", "needRide");

        EmergencyDetailsForwardActivity screen = Robolectric.buildActivity(EmergencyDetailsForwardActivity.class, open).setup().get();
        screen.findViewById(R.id.radioEmail).performClick();
        screen.findViewById(R.id.btnYes).performClick();
        // The refusal comes back as a toast with the server's message, and the screen stays open.
        assertTrue(TestServers.waitUntil(() -> "Your emergency contact has no e-mail address".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(!screen.isFinishing());
        // No closes the screen without starting another activity and without sending anything.
        screen.findViewById(R.id.btnNo).performClick();
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(0, TestServers.server().emergencyMessagesOf(me).size());
    }

    @Test
    public void passengerProfilePushButtonsOpenTheForwardScreenWhichGetsTheAnswer() {
        long n = System.nanoTime();
        String me = TestUsers.newUser("eb" + n + "@example.com", "secret1", "Bina", "0");
        TestUsers.logIn(me, "eb" + n + "@example.com", "Bina", "0");
        // Every button must finish the profile screen and start the forward screen; only Yes goes
        // on to press send there.
        for (int button : new int[]{R.id.btnYes, R.id.btnNo, R.id.imgHelp}) {
            PassengerProfilePushActivity profile = Robolectric.buildActivity(PassengerProfilePushActivity.class).setup().get();
            profile.findViewById(button).performClick();
            assertTrue(profile.isFinishing());
            Intent next = shadowOf(profile).getNextStartedActivity();
            assertEquals(EmergencyDetailsForwardActivity.class.getName(), next.getComponent().getClassName());
            if (button != R.id.btnYes) continue;
            EmergencyDetailsForwardActivity screen = Robolectric.buildActivity(EmergencyDetailsForwardActivity.class, next).setup().get();
            screen.findViewById(R.id.btnYes).performClick();
            // no ride travels with this screen: the server answers that it has no ride
            assertTrue(TestServers.waitUntil(() -> "Ride details not found".equals(ShadowToast.getTextOfLatestToast())));
        }
    }
}
