/*
 * Drives the search screen from a driver's side into both profile screens, and checks that each
 * screen shows the other user and sends the right pool request. It builds its data through
 * TestUsers calls and the shared helpers of SearchResultTest and PoolRequestTest: a driver whose
 * ride already carries an accepted pool member, an unpooled passenger, and my own offered ride on
 * the same route. It then opens the results for my ride. The passenger tab is used first, and its
 * started activity is taken off the queue before the driver tab, so the next screen opened is the
 * driver's profile.
 */
package com.app.pooligos.search;

import static com.app.pooligos.TestServers.waitUntil;
import static com.app.pooligos.search.PoolRequestTest.assertRequest;
import static com.app.pooligos.search.PoolRequestTest.back;
import static com.app.pooligos.search.PoolRequestTest.next;
import static com.app.pooligos.search.PoolRequestTest.sent;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.pooligos.R;
import com.app.pooligos.TestServers;
import com.app.pooligos.TestUsers;
import com.app.pooligos.activity.DriverProfileRequestActivity;
import com.app.pooligos.activity.PassengerProfileInviteActivity;
import com.app.pooligos.activity.SearchResultActivity;
import com.app.pooligos.fragments.SearchDriverFragment;
import com.app.pooligos.fragments.SearchPassengerFragment;
import com.app.pooligos.utils.SpKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileRequestTest {
    static {
        // Runs when the class is initialised, so the servers are up before any test or helper
        // calls them.
        TestServers.start();
    }

    @Test
    public void profilesFromTheResultsShowTheUserAndSendTheRequest() {
        newArea();
        // In the assertions below, gender "0" shows as F and "1" as Male, and every shown name is
        // the first name followed by " Test".
        String driver = user("Dev", "1"), member = user("Pia", "0"), passenger = user("Nina", "0"), me = user("Omar", "1");
        String offer = driverRide(driver, 0.001, DATE);
        // Pia's asked ride starts 0.001° north of the route start and Nina's 0.002° north; neither
        // ride has a vehicle.
        String pooled = TestUsers.ride(member, null, SLAT + 0.001, SLNG, DLAT, DLNG, DATE, "09:00");
        String theirs = TestUsers.ride(passenger, null, SLAT + 0.002, SLNG, DLAT, DLNG, DATE, "09:00");
        // Pia asks (action 1) to join Dev's offer, and the reply below accepts it as the
        // addressee. Pia then belongs to Dev's pool, so she shows in his carousel and her ride
        // drops out of the search results.
        String q = TestUsers.call("poolAction", "fromId", member, "toId", driver, "action", "1", "fromType", "passenger",
                "toType", "driver", "rideId", offer, "poolMemberNeedRideId", pooled, "memberId", member, "ownerId", driver)
                .getAsJsonObject("Result").get("poolRequestId").getAsString();
        TestUsers.call("poolReply", "action", "4", "poolRequestId", q, "isMember", "0", "actionBy", "to");
        String mine = driverRide(me, 0, DATE);
        SearchResultActivity a = search(me, SpKey.HaveRide, mine);

        // The passenger tab is the default one, and only Nina's row shows there; Pia's pooled ride
        // is left out.
        rows(a, SearchPassengerFragment.class, 1).getChildAt(0).findViewById(R.id.parent).performClick();
        PassengerProfileInviteActivity p = next(a, PassengerProfileInviteActivity.class);
        assertTrue(waitUntil(() -> shown(p, R.id.txtTitle).equals("Nina Test")));
        assertTrue(shown(p, R.id.txtInfo).matches("Nina Test, \\d+, F"));
        assertEquals("Indian", shown(p, R.id.txtNationality));
        assertEquals("NA", shown(p, R.id.txtOccupation));
        // Inviting from the profile sends action 2. After going back, the row's own button must
        // read "Requested" and the newest sent request must point at Nina's ride.
        p.findViewById(R.id.btnInvite).performClick();
        back(a, p);
        assertEquals("Requested", text(rows(a, SearchPassengerFragment.class, 1).getChildAt(0), R.id.btnInvite));
        assertRequest(sent(me).get(0).getAsJsonObject(), passenger, "2", "driver", "passenger", theirs);
        rows(a, SearchPassengerFragment.class, 1).getChildAt(0).findViewById(R.id.parent).performClick();
        assertEquals("Invited", shown(next(a, PassengerProfileInviteActivity.class), R.id.btnInvite));
        // Takes the profile start just made off the queue, so that next() below finds the driver
        // profile rather than this one.
        shadowOf(a).getNextStartedActivityForResult();

        a.<TabLayout>findViewById(R.id.tabs).getTabAt(1).select();
        rows(a, SearchDriverFragment.class, 1).getChildAt(0).findViewById(R.id.parent).performClick();
        DriverProfileRequestActivity d = next(a, DriverProfileRequestActivity.class);
        assertTrue(waitUntil(() -> shown(d, R.id.txtTitle).equals("Dev Test")));
        assertTrue(shown(d, R.id.txtInfo).matches("Dev Test, \\d+, Male"));
        // 2/3 means Pia takes one of the three seats, against 3/3 for an unpooled ride in
        // SearchResultTest.
        assertEquals("Swift White Petrol 2/3", shown(d, R.id.txtVehicleMake) + " " + shown(d, R.id.txtVehicleColor) + " "
                + shown(d, R.id.txtFuelType) + " " + shown(d, R.id.txtSeats));
        RecyclerView carousel = d.findViewById(R.id.recyclerView);
        assertTrue(waitUntil(() -> carousel.getChildCount() == 1));
        assertEquals("Pia Test", text(carousel.getChildAt(0), R.id.txtName));
        d.findViewById(R.id.btnRequest).performClick();
        // The request button opens a confirmation dialog, and tvDone confirms it and sends the
        // request.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvDone).performClick();
        back(a, d);
        assertEquals("Requested", text(rows(a, SearchDriverFragment.class, 1).getChildAt(0), R.id.btnRequest));
        // get(0) is the newest sent request, so the driver request (action 1) now comes ahead of
        // the earlier invite to Nina.
        assertRequest(sent(me).get(0).getAsJsonObject(), driver, "1", "driver", "driver", offer);
    }

    /**
     * Reads a TextView's text anywhere in the activity's window, which suits screens whose content
     * loads after they start.
     */
    private static String shown(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }
}
