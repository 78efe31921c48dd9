/*
 * Checks the search results screen against rides created on the shared test server, and provides
 * the helpers the other search tests import. Each test first claims a fresh band of latitude with
 * newArea, then creates users and rides there through TestUsers. It opens SearchResultActivity
 * with search() as Home would, and reads the tab fragments' lists through tab(), rows() and
 * text(). SLAT and DLAT are static and shared, so every ride helper works on the area claimed most
 * recently, and newArea must run before any ride is made.
 */
package com.app.pooligos.search;

import static com.app.pooligos.TestServers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.app.pooligos.R;
import com.app.pooligos.TestServers;
import com.app.pooligos.TestUsers;
import com.app.pooligos.activity.SearchResultActivity;
import com.app.pooligos.fragments.SearchDriverFragment;
import com.app.pooligos.fragments.SearchNewFragment;
import com.app.pooligos.fragments.SearchPassengerFragment;
import com.app.pooligos.utils.SpKey;
import com.koushikdutta.ion.Ion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class SearchResultTest {
    static {
        TestServers.start();
    }

    /**
     * The route runs from (SLAT, 150.0) to (SLAT + 0.04, 150.05), that is 0.04° north and 0.05°
     * east.
     */
    static final double SLNG = 150.0, DLNG = 150.05;
    static double SLAT, DLAT;

    /** A stretch of road of this test's own, far from the rides of every other test on the shared server. */
    static void newArea() {
        // The counter lives in a JVM-wide system property, so each call in the run gets the next
        // band, 0.5° (about 56 km) further north. For example, n = 0 gives SLAT -40 and DLAT
        // -39.96, and n = 1 gives -39.5 and -39.46.
        int n = Integer.getInteger("search.area", 0);
        System.setProperty("search.area", "" + (n + 1));
        SLAT = -40 + n * 0.5;
        DLAT = SLAT + 0.04;
    }
    /**
     * Three days ahead, so every ride made today is still upcoming; LocalDate.toString gives the
     * yyyy-MM-dd form.
     */
    static final String DATE = LocalDate.now().plusDays(3).toString();

    static String user(String name, String gender) {
        // nanoTime makes each email unique, so the same first name can be reused across tests and
        // runs.
        String email = name.toLowerCase() + System.nanoTime() + "@example.com";
        return TestUsers.newUser(email, "secret12", name, gender);
    }

    static String driverRide(String uid, double latShift, String date) {
        // Each call registers a new vehicle. latShift moves both ends of the route north together,
        // so the route keeps its length.
        return TestUsers.ride(uid, TestUsers.addVehicle(uid), SLAT + latShift, SLNG, DLAT + latShift, DLNG, date, "09:00");
    }

    /** The search screen as Home's "search" button opens it for my ride sid, with me logged in. */
    static SearchResultActivity search(String me, String type, String sid) {
        TestUsers.logIn(me, "me@example.com", "Me", "1");
        // The extras carry my ride's route, date and 09:00 time, with isIntercity "0", gender
        // preference "3" and every luggage flag "0".
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class);
        i.putExtra(SpKey.SearchType, type);
        i.putExtra(SpKey.SourceLat, "" + SLAT);
        i.putExtra(SpKey.SourceLng, "" + SLNG);
        i.putExtra(SpKey.DestinationLat, "" + DLAT);
        i.putExtra(SpKey.DestinationLng, "" + DLNG);
        i.putExtra(SpKey.RideTime, "09:00:00");
        i.putExtra(SpKey.RideDate, DATE);
        i.putExtra(SpKey.sid, sid);
        i.putExtra(SpKey.isIntercity, "0");
        i.putExtra(SpKey.GenderPreference, "3");
        for (String flag : new String[]{SpKey.isPragnent, SpKey.isHandBag, SpKey.isSuitcase, SpKey.isShoulderBag, SpKey.isTrolleyBag})
            i.putExtra(flag, "0");
        // setup() takes the activity through create, start and resume before returning it, so its
        // fragments exist but their lists may still be loading.
        return Robolectric.buildActivity(SearchResultActivity.class, i).setup().get();
    }

    static View tab(SearchResultActivity a, Class<? extends Fragment> type) {
        // Searches only the fragments the activity's manager holds at this moment; a tab not yet
        // attached fails with the fragment's class name.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView();
        throw new AssertionError(type.getSimpleName());
    }

    /** Waits until the tab's list shows n rows, or its "no data" layout when n is 0. */
    static ListView rows(SearchResultActivity a, Class<? extends Fragment> type, int n) {
        View tab = tab(a, type);
        ListView list = tab.findViewById(R.id.listview);
        // getChildCount counts laid-out rows, not adapter items, so n must be small enough for
        // every row to fit on screen.
        if (n == 0) assertTrue(waitUntil(() -> tab.findViewById(R.id.layoutNoDataFound).isShown()));
        else assertTrue(waitUntil(() -> list.isShown() && list.getChildCount() == n));
        return list;
    }

    static String text(View row, int id) {
        // Throws if the id is absent or the view is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void matchingDriverShowsWithDistanceSeatsPriceAndRatingOthersDoNot() {
        newArea();
        String driver = user("Asha", "0"), far = user("Farid", "1"), later = user("Lata", "0"), me = user("Bala", "1");
        // Asha matches. Farid's ride is shifted 0.5° (about 56 km) and Lata's is a day later, so
        // neither appears.
        driverRide(driver, 0.003, DATE);
        driverRide(far, 0.5, DATE);
        driverRide(later, 0.003, LocalDate.now().plusDays(4).toString());
        // Farid rates Asha 4, so her row's rating bar must show 4.
        TestUsers.call("Rating", "fromId", far, "toId", driver, "rating", "4", "poolId", "");
        String mine = TestUsers.ride(me, null, SLAT, SLNG, DLAT, DLNG, DATE, "09:00");

        SearchResultActivity a = search(me, SpKey.NeedRide, mine);

        View row = rows(a, SearchDriverFragment.class, 1).getChildAt(0);
        assertEquals("Asha Test", text(row, R.id.txtName));
        assertEquals("F", text(row, R.id.txtGender));
        // 0.003° of latitude is about 333.6 m on a sphere of radius 6,371 km, shown rounded as
        // 334.
        assertEquals("334 meters away", text(row, R.id.txtDistance));
        assertEquals("3/3 seats available", text(row, R.id.txtSeats));
        // The price is read from the same search endpoint rather than fixed here, so the test
        // checks only that the row shows it after "Rs. ".
        String price = TestUsers.call("needRideSearch", "userId", me, "rideId", mine, "rideType", SpKey.NeedRide)
                .getAsJsonArray("Result").get(0).getAsJsonObject().get("total_price").getAsString();
        assertEquals("Rs. " + price, text(row, R.id.txtIndicativeCost));
        assertEquals(4f, ((RatingBar) row.findViewById(R.id.ratingBar)).getRating(), 0);
        assertEquals("Request", text(row, R.id.btnRequest));

        a.<android.support.design.widget.TabLayout>findViewById(R.id.tabs).getTabAt(1).select();
        // My asked ride finds no other passengers, so the passenger tab must show its no-data
        // layout.
        rows(a, SearchPassengerFragment.class, 0);
        assertEquals("No Data Found", text(tab(a, SearchPassengerFragment.class), R.id.txtNoData));
    }

    @Test
    public void mixedNewListKeepsEachRowItsOwnKindWhenScrolled() {
        newArea();
        String me = user("Uma", "0");
        String[] names = {"Dina", "Dhruv", "Pavan", "Pooja", "Deepa", "Prem"};
        // Names starting with D get offered rides and names starting with P get asked rides. Each
        // is shifted 0.0005° (about 56 m) further than the one before, in the order the loop below
        // expects the New tab to list them.
        for (int n = 0; n < names.length; n++) {
            String uid = user(names[n], "1");
            // Only Pooja gets a profile picture, which lateImageStaysOnItsOwnRow relies on.
            if (names[n].equals("Pooja")) TestUsers.call("CreateProfile", "userId", uid, "firstName", "Pooja",
                    "lastName", "Test", "gender", "1", "dob", "1990-01-01", "profileImage", TestUsers.PNG);
            double shift = 0.0005 * (n + 1);
            if (names[n].startsWith("D")) driverRide(uid, shift, DATE);
            else TestUsers.ride(uid, null, SLAT + shift, SLNG, DLAT + shift, DLNG, DATE, "09:00");
        }
        String mine = TestUsers.ride(me, null, SLAT, SLNG, DLAT, DLNG, DATE, "09:00");
        SearchResultActivity a = search(me, SpKey.NeedRide, mine);
        a.<android.support.design.widget.TabLayout>findViewById(R.id.tabs).getTabAt(2).select();
        ListView list = tab(a, SearchNewFragment.class).findViewById(R.id.listview);
        // Waits until the adapter holds all six items and at least one row is laid out.
        assertTrue(waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == names.length && list.getChildCount() > 0));

        // Scrolls half a row at a time, up to 20 steps, until the last name is visible. After each
        // step, every visible row must hold its own name and only the button of its own kind, so a
        // driver row reused for a passenger, or the reverse, fails.
        for (int step = 0; step < 20 && list.getLastVisiblePosition() < names.length - 1; step++) {
            list.scrollListBy(list.getChildAt(0).getHeight() / 2);
                for (int i = 0; i < list.getChildCount(); i++) {
                int at = list.getFirstVisiblePosition() + i;
                View row = list.getChildAt(i);
                assertEquals(names[at] + " Test", text(row, R.id.txtName));
                assertEquals(names[at].startsWith("D"), row.findViewById(R.id.btnRequest) != null);
                assertEquals(names[at].startsWith("P"), row.findViewById(R.id.btnInvite) != null);
            }
        }
        assertEquals(names.length - 1, list.getLastVisiblePosition());
        // In the New list, Pooja is item 3 and Pavan is item 2.
        lateImageStaysOnItsOwnRow(list, 3, 2);

        a.<android.support.design.widget.TabLayout>findViewById(R.id.tabs).getTabAt(1).select();
        ListView passengers = tab(a, SearchPassengerFragment.class).findViewById(R.id.listview);
        // The passenger tab holds only Pavan, Pooja and Prem, so Pooja is item 1 and Pavan is item
        // 0.
        assertTrue(waitUntil(() -> passengers.getAdapter() != null && passengers.getAdapter().getCount() == 3));
        lateImageStaysOnItsOwnRow(passengers, 1, 0);
    }

    /** Pooja's row (with a picture) recycled at once for a passenger without one keeps no picture of hers. */
    static void lateImageStaysOnItsOwnRow(ListView list, int pooja, int other) {
        Ion.getDefault(list.getContext()).getBitmapCache().clear(); // her picture comes from the server, not memory
        // Pooja's view is built with no convertView, which starts her picture loading. It is then
        // passed straight back as the convertView for the other passenger before that load
        // finishes.
        View recycled = list.getAdapter().getView(pooja, null, list);
        list.getAdapter().getView(other, recycled, list);
        // A fresh view for Pooja must receive the picture, which shows that the load does
        // complete.
        View own = list.getAdapter().getView(pooja, null, list);
        assertTrue(waitUntil(() -> ((ImageView) own.findViewById(R.id.imgprofile)).getDrawable() instanceof BitmapDrawable));
        // The condition never holds, so this waits out the whole 300 limit, giving any late load
        // on the reused view time to land.
        waitUntil(() -> false, 300);
        assertFalse(((ImageView) recycled.findViewById(R.id.imgprofile)).getDrawable() instanceof BitmapDrawable);
    }
}
