/*
 * Robolectric tests of offering and asking for rides, and of Home's list of rides, against the
 * test servers. The forms are reached from Home's add button through ChooseRideOptionActivity to
 * HaveARideActivity or NeedARideActivity. Places come from MapsNewActivity, and dates and times
 * from the platform pickers. The result is then read back from GetHomeData. Accounts, vehicles,
 * rides and pools are set up with server calls through user, join and TestUsers. The private
 * helpers at the end open the next activity, fill pickers and read list rows, shown texts and
 * snackbars. Each test has its own n and day, and setUp resets CarList and turns location on
 * before each one.
 */
package com.app.pooligos.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.pooligos.R;
import com.app.pooligos.TestServers;
import com.app.pooligos.TestUsers;
import com.app.pooligos.activity.ChatActivity;
import com.app.pooligos.activity.ChooseRideOptionActivity;
import com.app.pooligos.activity.CreateProfileActivity;
import com.app.pooligos.activity.HaveARideActivity;
import com.app.pooligos.activity.HomeActivity;
import com.app.pooligos.activity.MapsNewActivity;
import com.app.pooligos.activity.NeedARideActivity;
import com.app.pooligos.activity.SearchResultActivity;
import com.app.pooligos.model.RideBean;
import com.app.pooligos.singleton.CarList;
import com.app.pooligos.utils.CustomAlertDialog;
import com.app.pooligos.utils.SpKey;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RideTest {

    static {
        // Starts the servers once when the class loads, before any test's first server call.
        TestServers.start();
    }

    /**
     * JUnit makes a new instance for each test, so each test gets its own suffix for emails and
     * vehicle numbers.
     */
    private final long n = System.nanoTime();
    /**
     * Rides created through the server are dated three days ahead.
     */
    private final String day = LocalDate.now().plusDays(3).toString();

    @Before
    public void setUp() throws Exception {
        // one process keeps one CarList; here each test has a new application
        Field instance = CarList.class.getDeclaredField("instance");
        // getDeclaredField with setAccessible reaches the static field whatever its access;
        // nulling it drops the list an earlier test left.
        instance.setAccessible(true);
        instance.set(null, null);
        // Location is on by default so the GPS prompt stays away; the tests about the prompt
        // switch it off after this.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
    }

    @Test
    public void offerARideFromHomeWithANewVehicle() {
        String me = user("ro", "Rita", "0");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A new user has no rides, so Home shows its no-data layout once the empty answer arrives.
        assertTrue(TestServers.waitUntil(() -> home.findViewById(R.id.layoutNoDataFound).isShown()));
        // The local button passes isIntercity "0" to the choose screen.
        ChooseRideOptionActivity choose = choose(home, R.id.btnLocal, "0");

        // With no vehicle, Have ride shows a toast and opens the add-vehicle popup instead of the
        // form.
        choose.findViewById(R.id.btnHaveRide).performClick();
        assertTrue(TestServers.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog));
        assertEquals("You don't have any car. Please add a car.", ShadowToast.getTextOfLatestToast());
        Dialog add = ShadowDialog.getLatestDialog();
        // After the vehicle is saved the choose screen goes straight on to the offer form, and the
        // new vehicle is preselected.
        addVehicle(add, "MH12" + n);
        assertTrue(TestServers.waitUntil(() -> shadowOf(choose).peekNextStartedActivity() != null));
        assertFalse(add.isShowing());
        Spinner first = next(choose, HaveARideActivity.class).findViewById(R.id.spinerSelectVehicle);
        assertEquals("MH12" + n, first.getSelectedItem().toString());

        // the vehicle replaced on the profile screen (Home's Edit profile): the offer has the new one only
        shadowOf(home).clickMenuItem(1);
        CreateProfileActivity edit = next(home, CreateProfileActivity.class);
        LinearLayout cars = edit.findViewById(R.id.AddVehicleLayout);
        assertTrue(TestServers.waitUntil(() -> cars.getChildCount() == 1));
        edit.findViewById(R.id.btnAddVeicle).performClick();
        addVehicle(ShadowDialog.getLatestDialog(), "MH14" + n);
        assertTrue(TestServers.waitUntil(() -> cars.getChildCount() == 2));
        // Row 0 is the first vehicle, so deleting it leaves only the MH14 vehicle on the server.
        cars.getChildAt(0).findViewById(R.id.imgDelete_dy).performClick();
        assertTrue(TestServers.waitUntil(() -> cars.getChildCount() == 1));
        ChooseRideOptionActivity again = choose(home, R.id.btnLocal, "0");
        again.findViewById(R.id.btnHaveRide).performClick();
        assertTrue(TestServers.waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null));
        HaveARideActivity form = next(again, HaveARideActivity.class);

        // the location client fails to connect here: no place is filled in and no dialog stands in the way
        Spinner vehicle = form.findViewById(R.id.spinerSelectVehicle);
        // Two adapter entries with one vehicle stored, and the remaining vehicle is the one
        // selected.
        assertEquals(2, vehicle.getAdapter().getCount());
        assertEquals("MH14" + n, vehicle.getSelectedItem().toString());
        assertEquals("", text(form, R.id.tvFromLoction));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ((Spinner) form.findViewById(R.id.spinerGenderPreference)).setSelection(2);
        // Source and destination come back from the map with the names and coordinates asserted
        // below.
        pickPlace(form, R.id.tvFromLoction, "Noida sector 18");
        pickPlace(form, R.id.tvToLocation, "New Delhi");
        pickDateAndTime(form, LocalDate.now().plusDays(2), 18, 5);
        // 18:05 is shown on a 12-hour clock and stored as "18:05:00".
        assertEquals("06:05 PM", text(form, R.id.txtTime));
        // Suitcase is chosen after Yes, giving isLuggage 1, isSuitcase 1 and isHandBag 0.
        form.findViewById(R.id.radioLuggageYes).performClick();
        form.findViewById(R.id.layoutSuitcase).performClick();
        form.findViewById(R.id.btnSend).performClick();
        assertTrue(TestServers.waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null));
        // A successful offer opens the search results for the new ride and finishes the form.
        SearchResultActivity search = next(form, SearchResultActivity.class);
        assertTrue(form.isFinishing());

        JsonObject ride = rides(me, "haveRides").get(0).getAsJsonObject();
        assertEquals(ride.get("id").getAsString(), search.getIntent().getStringExtra(SpKey.sid));
        assertEquals(SpKey.HaveRide, search.getIntent().getStringExtra(SpKey.SearchType));
        // Gender preference row 2 is stored as "1", and a local ride is stored with isIntercity 0.
        assertEquals("Noida, Uttar Pradesh, India|28.5355|New Delhi, Delhi, India|77.209|" + LocalDate.now().plusDays(2)
                        + "|18:05:00|1|1|0|1|0",
                String.join("|", s(ride, "source"), s(ride, "sourceLatitude"), s(ride, "destination"),
                        s(ride, "destinationLongitude"), s(ride, "rideDate"), s(ride, "rideTime"), s(ride, "genderPrefrence"),
                        s(ride, "isLuggage"), s(ride, "isHandBag"), s(ride, "isSuitcase"), s(ride, "isIntercity")));
        // The offer made with the 5-seater vehicle is stored with 4 seats.
        assertEquals("4", s(ride, "noOfSeats"));
    }

    @Test
    public void askForAnIntercityRide() {
        String me = user("ra", "Ravi", "1");
        TestUsers.addVehicle(me);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ChooseRideOptionActivity choose = choose(home, R.id.btnIntercity, "1");
        choose.findViewById(R.id.btnNeedRide).performClick();
        // The controller is kept so the GPS check at the end can destroy the activity.
        ActivityController<NeedARideActivity> controller = Robolectric.buildActivity(NeedARideActivity.class,
                shadowOf(choose).getNextStartedActivity()).setup();
        NeedARideActivity form = controller.get();

        // ll_isPrag is hidden on the need form.
        assertFalse(form.findViewById(R.id.ll_isPrag).isShown());
        ((Spinner) form.findViewById(R.id.spinerGenderPreference)).setSelection(4);
        // Gender preference row 4 is stored as "3".
        pickPlace(form, R.id.tvFromLoction, "Pune");
        pickPlace(form, R.id.tvToLocation, "Mumbai");
        pickDateAndTime(form, LocalDate.now().plusDays(6), 7, 45);
        // Choosing No after a shoulder bag stores isLuggage 0 and isShoulderBag 0, so the bag
        // chosen earlier is dropped.
        form.findViewById(R.id.radioLuggageYes).performClick();
        form.findViewById(R.id.layoutShoulderBag).performClick();
        form.findViewById(R.id.radioLuggageNo).performClick();
        form.findViewById(R.id.btnSend).performClick();
        assertTrue(TestServers.waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null));
        Intent search = shadowOf(form).getNextStartedActivity();

        JsonObject ride = rides(me, "needRides").get(0).getAsJsonObject();
        assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(SpKey.NeedRide, search.getStringExtra(SpKey.SearchType));
        assertEquals(s(ride, "id"), search.getStringExtra(SpKey.sid));
        assertEquals("Pune, Maharashtra, India|Mumbai, Maharashtra, India|07:45:00|3|1|0|0",
                String.join("|", s(ride, "source"), s(ride, "destination"), s(ride, "rideTime"),
                        s(ride, "genderPrefrence"), s(ride, "isIntercity"), s(ride, "isLuggage"), s(ride, "isShoulderBag")));
        // Asking for a ride creates only a need ride, even though the user has a vehicle.
        assertEquals(0, rides(me, "haveRides").size());
        assertGpsReleasedOnDestroy(controller);
    }

    @Test
    public void homeListsTheRidesWithTheirPoolsAndDeletesAndSearchesThem() {
        // Hema has an unpooled offer at 07:00, an offer at 08:00 that Pia joins, a need at 09:00
        // joined to Dev's drive, and an unpooled need at 10:00.
        String me = user("rh", "Hema", "0");
        String car = TestUsers.addVehicle(me);
        String alone = TestUsers.ride(me, car, 18.52, 73.85, 18.60, 73.90, day, "07:00");
        String pooled = TestUsers.ride(me, car, 18.52, 73.85, 18.60, 73.90, day, "08:00");
        join(user("rp", "Pia", "0"), null, pooled, me);
        String asked = TestUsers.ride(me, null, 18.52, 73.85, 18.60, 73.90, day, "09:00");
        String driver = user("rd", "Dev", "1"), drive = TestUsers.ride(driver, TestUsers.addVehicle(driver), 18.52, 73.85,
                18.60, 73.90, day, "09:00");
        join(me, asked, drive, driver);
        String lonely = TestUsers.ride(me, null, 18.52, 73.85, 18.60, 73.90, day, "10:00");
        // user() logs in each account it creates, so Dev was the last one logged in; this makes
        // Hema the app's user again.
        TestUsers.logIn(me, "rh" + n + "@example.com", "Hema", "0");
        // The badge is compared with the count the server gives, not with a fixed number.
        String count = TestUsers.call("getNotificationCount", "userId", me).getAsJsonObject("Result").get("counting").getAsString();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = home.findViewById(R.id.listview);
        assertTrue(TestServers.waitUntil(() -> rows(list).size() == 2));
        assertTrue(TestServers.waitUntil(() -> count.equals(text(home, R.id.txtBadge))));
        // Rows read as place names, date and time, vehicle, free seats and pool state, then the
        // actions; a pooled row shows Chat where an unpooled one shows Delete, and one member
        // takes one of the 3 seats.
        assertEquals("From - To|" + day + "  07:00 AM|Swift, White (MH12" + me + ")|3/3 seats available|Not pooled yet|Search|Delete",
                row(list, 0));
        assertEquals("From - To|" + day + "  08:00 AM|Swift, White (MH12" + me + ")|2/3 seats available|Pooled with: Pia Test|Search|Chat",
                row(list, 1));
        rows(list).get(0).findViewById(R.id.txtSearch).performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
        // Search on a row passes its id, type, date and source latitude on to the results screen.
        assertEquals(alone + "|haveRide|" + day + "|18.52", search.getStringExtra(SpKey.sid) + "|"
                + search.getStringExtra(SpKey.SearchType) + "|" + search.getStringExtra(SpKey.RideDate) + "|"
                + search.getStringExtra(SpKey.SourceLat));
        // A pooled offer cannot be opened for editing; only a toast appears.
        list.performItemClick(rows(list).get(1), 1, 1);
        assertEquals("You can not edit this ride.", ShadowToast.getTextOfLatestToast());

        home.findViewById(R.id.tabNeedRide).performClick();
        assertTrue(TestServers.waitUntil(() -> rows(list).size() == 2));
        // A pooled need row shows the driver's vehicle and name and has no seat count.
        assertEquals("From - To|" + day + "  09:00 AM|Swift, White (MH12" + driver + ")|Pooled with: Dev Test|Search|Chat", row(list, 0));
        assertEquals("From - To|" + day + "  10:00 AM|Not pooled yet|Search|Delete", row(list, 1));
        rows(list).get(0).findViewById(R.id.rlChat).performClick();
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        RideBean bean = (RideBean) chat.getSerializableExtra("bean");
        // The chat gets the row's RideBean, whose first pool member is the ride of Dev's drive.
        assertEquals(drive, bean.getPoolbean().getListPoolMember().get(0).getRideId());

        // On the unpooled row the same view is the Delete action, which asks for confirmation
        // first.
        rows(list).get(1).findViewById(R.id.rlChat).performClick();
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestServers.waitUntil(() -> rows(list).size() == 1));
        assertEquals(1, rides(me, "needRides").size());
        assertEquals(asked, s(rides(me, "needRides").get(0).getAsJsonObject(), "id"));
        // After the delete only the pooled need is left on the server, and a snackbar confirms it.
        assertTrue(TestServers.waitUntil(() -> snackbars(list).contains("Ride deleted")));
    }

    @Test
    public void editingRidesFromHomeKeepsTheirIdsWithoutAskingForTheLocation() {
        String driver = user("rc", "Chet", "1"), drive = TestUsers.ride(driver, TestUsers.addVehicle(driver), 18.52, 73.85,
                18.60, 73.90, day, "07:00");
        String me = user("re", "Esha", "0");
        String ride = TestUsers.ride(me, TestUsers.addVehicle(me), 18.52, 73.85, 18.60, 73.90, day, "07:00");
        String need = TestUsers.ride(me, null, 18.52, 73.85, 18.60, 73.90, day, "07:00");
        // With location off, editing a ride from Home must still open the form without the GPS
        // prompt.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = home.findViewById(R.id.listview);
        assertTrue(TestServers.waitUntil(() -> rows(list).size() == 1));
        list.performItemClick(rows(list).get(0), 0, 0);
        HaveARideActivity form = next(home, HaveARideActivity.class);
        // The stored vehicle is selected asynchronously, so the test waits for position 1 before
        // reading the form.
        assertTrue(TestServers.waitUntil(() -> ((Spinner) form.findViewById(R.id.spinerSelectVehicle)).getSelectedItemPosition() == 1));
        assertEquals("Edit Have Ride|From|To|" + day + "|07:00 AM", String.join("|", text(form, R.id.title),
                text(form, R.id.tvFromLoction), text(form, R.id.tvToLocation), text(form, R.id.txtCalender), text(form, R.id.txtTime)));
        assertFalse(asksForLocation());

        pickPlace(form, R.id.tvToLocation, "Kochi");
        form.findViewById(R.id.btnSend).performClick();
        assertTrue(TestServers.waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null));
        Intent search = shadowOf(form).getNextStartedActivity();
        // Saving an edit keeps the ride's id rather than creating a new ride: one offer remains,
        // with the new destination and the time unchanged.
        assertEquals(ride, search.getStringExtra(SpKey.sid));
        JsonArray have = rides(me, "haveRides");
        assertEquals(1, have.size());
        assertEquals(ride + "|Kochi, Kerala, India|9.9312|07:00:00", String.join("|", s(have.get(0).getAsJsonObject(), "id"),
                s(have.get(0).getAsJsonObject(), "destination"), s(have.get(0).getAsJsonObject(), "destinationLatitude"),
                s(have.get(0).getAsJsonObject(), "rideTime")));

        home.findViewById(R.id.tabNeedRide).performClick();
        list.performItemClick(rows(list).get(0), 0, 0);
        NeedARideActivity asked = next(home, NeedARideActivity.class);
        assertEquals("Edit Need Ride|From", text(asked, R.id.title) + "|" + text(asked, R.id.tvFromLoction));
        assertFalse(asksForLocation());
        // The need is joined to Chet's drive after its form has opened, so the refusal comes when
        // Send is pressed.
        join(me, need, drive, driver);
        asked.findViewById(R.id.btnSend).performClick();
        assertTrue(TestServers.waitUntil(() -> snackbars(asked.findViewById(R.id.parent)).contains("A ride in a pool can not be changed")));
        // The refused change opens no results screen.
        assertTrue(shadowOf(asked).peekNextStartedActivity() == null);
    }

    private static boolean asksForLocation() {
        // The GPS prompt is a CustomAlertDialog; with no dialog at all, instanceof is false and so
        // is the result.
        return ShadowDialog.getLatestDialog() instanceof CustomAlertDialog && ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void theFormsCheckEachFieldAndAskForTheLocationSetting() {
        String me = user("rf", "Fay", "0");
        TestUsers.addVehicle(me);
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF);
        // Opened directly with location off, the offer form shows the GPS prompt at once.
        ActivityController<HaveARideActivity> controller = Robolectric.buildActivity(HaveARideActivity.class).setup();
        HaveARideActivity form = controller.get();
        Dialog gps = ShadowDialog.getLatestDialog();
        assertEquals("Please on your GPS in high accuracy mode", text(gps.getWindow().getDecorView(), R.id.txtDialogMessage));
        gps.findViewById(R.id.btnDialogPositive).performClick();
        // The positive button opens the location settings and closes the prompt.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(form).getNextStartedActivity().getAction());
        assertFalse(gps.isShowing());
        Spinner vehicle = form.findViewById(R.id.spinerSelectVehicle);
        assertTrue(TestServers.waitUntil(() -> vehicle.getAdapter() != null && vehicle.getAdapter().getCount() == 2));

        View parent = form.findViewById(R.id.parent);
        // Each Send names the first missing field, in the order vehicle, gender preference,
        // destination, source.
        form.findViewById(R.id.btnSend).performClick();
        assertTrue(TestServers.waitUntil(() -> snackbars(parent).contains("Please select vehicle.")));
        vehicle.setSelection(1);
        // A zero-length wait after each selection, so the selection is handled before the next
        // click.
        TestServers.waitUntil(() -> true, 0);
        form.findViewById(R.id.btnSend).performClick();
        assertTrue(TestServers.waitUntil(() -> snackbars(parent).contains("Please select gender preference.")));
        ((Spinner) form.findViewById(R.id.spinerGenderPreference)).setSelection(1);
        TestServers.waitUntil(() -> true, 0);
        form.findViewById(R.id.btnSend).performClick();
        assertTrue(TestServers.waitUntil(() -> snackbars(parent).contains("Please select destination location.")));
        pickPlace(form, R.id.tvToLocation, "Delhi");
        form.findViewById(R.id.btnSend).performClick();
        assertTrue(TestServers.waitUntil(() -> snackbars(parent).contains("Please select source location.")));
        pickPlace(form, R.id.tvFromLoction, "Gurugram");
        // Time cannot be chosen before a date; the button only shows a snackbar.
        form.findViewById(R.id.btnTime).performClick();
        assertTrue(TestServers.waitUntil(() -> snackbars(parent).contains("Please select date first.")));

        form.findViewById(R.id.btnCalender).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        long span = date.getDatePicker().getMaxDate() - date.getDatePicker().getMinDate();
        // The date picker allows exactly seven days: 7 × 24 × 3600 × 1000 = 604,800,000 ms between
        // its bounds.
        assertEquals(7 * 24 * 3600 * 1000L, span);
        // The earliest date is within an hour of now, so no past day can be picked.
        assertTrue(Math.abs(date.getDatePicker().getMinDate() - System.currentTimeMillis()) < 60 * 60 * 1000L);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServers.waitUntil(() -> true, 0);
        form.findViewById(R.id.btnTime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 00:00 on the default date is refused as a past time with a toast, and no time is kept,
        // so Send then asks for a time.
        time.updateTime(0, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServers.waitUntil(() -> true, 0);
        assertEquals(" Past Time can't be set.", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.btnSend).performClick();
        assertTrue(TestServers.waitUntil(() -> snackbars(parent).contains("Please select time.")));

        pickDateAndTime(form, LocalDate.now().plusDays(1), 6, 0);
        form.findViewById(R.id.radioLuggageYes).performClick();
        // Yes without a luggage type is refused, and no ride is stored or screen opened.
        form.findViewById(R.id.btnSend).performClick();
        assertTrue(TestServers.waitUntil(() -> snackbars(parent).contains("Please select luggage type.")));
        assertTrue(rides(me, "haveRides").size() == 0 && shadowOf(form).peekNextStartedActivity() == null);
        assertGpsReleasedOnDestroy(controller);
    }

    private static void assertGpsReleasedOnDestroy(ActivityController<? extends Activity> form) {
        // The form registers itself for GPS updates while alive; destroying it must remove that
        // listener.
        LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(gps).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(form.get()));
        form.destroy();
        assertFalse(shadowOf(gps).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(form.get()));
    }

    @Test
    public void addingAVehicleChecksItsFieldsAndCanBeCancelled() {
        String me = user("rv", "Vani", "0");
        // This user has no vehicle, so Have ride opens the add-vehicle popup.
        ChooseRideOptionActivity choose = Robolectric.buildActivity(ChooseRideOptionActivity.class).setup().get();
        choose.findViewById(R.id.btnHaveRide).performClick();
        assertTrue(TestServers.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog));
        Dialog add = ShadowDialog.getLatestDialog();
        View parent = choose.findViewById(R.id.parent);
        add.findViewById(R.id.tvDone).performClick();
        assertTrue(TestServers.waitUntil(() -> snackbars(parent).contains("Please select vehicle type")));
        ((Spinner) add.findViewById(R.id.spinerVehicleType)).setSelection(1);
        ((Spinner) add.findViewById(R.id.spinerFuelType)).setSelection(1);
        ((EditText) add.findViewById(R.id.txtVehicleMake)).setText("Alto");
        ((EditText) add.findViewById(R.id.txtVehicleColor)).setText("Blue");
        TestServers.waitUntil(() -> true, 0);
        add.findViewById(R.id.tvDone).performClick();
        // Type, fuel, make and colour are not enough; the registration number is checked next.
        assertTrue(TestServers.waitUntil(() -> snackbars(parent).contains("Please enter registration number of vehicle")));
        add.findViewById(R.id.tvCancel).performClick();
        assertFalse(add.isShowing());

        // the next popup starts with no type chosen
        assertTrue(TestServers.waitUntil(() -> !snackbars(parent).contains("Please select vehicle type")));
        choose.findViewById(R.id.btnHaveRide).performClick();
        // The latest dialog must be a new popup, not the cancelled one.
        assertTrue(TestServers.waitUntil(() -> ShadowDialog.getLatestDialog() != add));
        Dialog second = ShadowDialog.getLatestDialog();
        second.findViewById(R.id.tvDone).performClick();
        assertTrue(TestServers.waitUntil(() -> snackbars(parent).contains("Please select vehicle type")));
        second.findViewById(R.id.tvCancel).performClick();
        // Both popups were cancelled, so no vehicle is stored and the form never opens.
        assertEquals(0, TestUsers.call("profileDetails", "userId", me).getAsJsonObject("Result").getAsJsonArray("vehicles").size());
        assertTrue(shadowOf(choose).peekNextStartedActivity() == null);
    }

    /** Fills the add-vehicle popup (5 seater, Petrol) and sends it. */
    private static void addVehicle(Dialog add, String number) {
        ((Spinner) add.findViewById(R.id.spinerVehicleType)).setSelection(2);
        ((Spinner) add.findViewById(R.id.spinerFuelType)).setSelection(3);
        ((EditText) add.findViewById(R.id.txtVehicleMake)).setText("Swift");
        ((EditText) add.findViewById(R.id.txtVehicleColor)).setText("Red");
        ((EditText) add.findViewById(R.id.txtVehicleRegistrationNumber)).setText(number);
        // A zero-length wait lets the spinner selections be handled before Done is pressed.
        TestServers.waitUntil(() -> true, 0);
        add.findViewById(R.id.tvDone).performClick();
    }

    private String user(String prefix, String name, String gender) {
        // All users share the test's n and differ by prefix; logIn makes each new user the app's
        // current user.
        String email = prefix + n + "@example.com", uid = TestUsers.newUser(email, "secret1", name, gender);
        TestUsers.logIn(uid, email, name, gender);
        return uid;
    }

    /** member asks with their need ride (a new one when null) to join owner's ride; the owner accepts. */
    private void join(String member, String memberRide, String ownerRide, String owner) {
        // With no need ride given, a new one on the same route is created at 08:00.
        String mine = memberRide != null ? memberRide : TestUsers.ride(member, null, 18.52, 73.85, 18.60, 73.90, day, "08:00");
        // The reply's poolRequestId ties the owner's answer in poolReply to this request.
        String request = TestUsers.call("poolAction", "fromId", member, "toId", owner, "ownerId", owner, "memberId", member,
                "rideId", ownerRide, "needRideId", mine, "fromType", "passenger", "toType", "driver", "action", "1")
                .getAsJsonObject("Result").get("poolRequestId").getAsString();
        TestUsers.call("poolReply", "poolRequestId", request, "action", "4", "isMember", "0");
    }

    private static ChooseRideOptionActivity choose(HomeActivity home, int where, String isIntercity) {
        // The add button opens a dialog whose local or intercity button leads to the choose
        // screen.
        home.findViewById(R.id.fabAdd).performClick();
        ShadowDialog.getLatestDialog().findViewById(where).performClick();
        ChooseRideOptionActivity choose = next(home, ChooseRideOptionActivity.class);
        assertEquals(isIntercity, choose.getIntent().getStringExtra(SpKey.isIntercity));
        return choose;
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so the next call sees the
        // following one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void pickPlace(Activity form, int field, String address) {
        // The map is started without a result request, yet its result is handed back by hand at
        // the end.
        form.findViewById(field).performClick();
        Intent toMap = shadowOf(form).getNextStartedActivity();
        MapsNewActivity map = Robolectric.buildActivity(MapsNewActivity.class, toMap).setup().get();
        ((EditText) map.findViewById(R.id.txtSearch)).setText(address);
        map.findViewById(R.id.btnSearch).performClick();
        // The search answers asynchronously, so Done is pressed again on each poll until the map
        // is finishing.
        assertTrue(TestServers.waitUntil(() -> {
            map.findViewById(R.id.btnDone).performClick();
            return map.isFinishing();
        }));
        shadowOf(form).receiveResult(toMap, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
    }

    private static void pickDateAndTime(Activity form, LocalDate day, int hour, int minute) {
        form.findViewById(R.id.btnCalender).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, so the month value is lowered by one.
        date.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServers.waitUntil(() -> true, 0);
        // The date is set before the time because the time button refuses to open without one.
        form.findViewById(R.id.btnTime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServers.waitUntil(() -> true, 0);
    }

    private static JsonArray rides(String uid, String kind) {
        // kind selects the array from the home data: "haveRides" for offers, "needRides" for
        // requests.
        return TestUsers.call("GetHomeData", "userId", uid).getAsJsonObject("Result").getAsJsonArray(kind);
    }

    private static String s(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    private static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<>();
        // A hidden list gives no rows, for example while the no-data layout is shown.
        if (!list.isShown()) return rows;
        // Robolectric does not lay views out by itself; measuring and laying out at 1080 × 4000
        // makes the list create its row views, and only rows fitting in that height are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** The row's shown texts, joined with "|". */
    private static String row(ListView list, int i) {
        List<String> texts = new ArrayList<>();
        shownTexts(rows(list).get(i), texts);
        return String.join("|", texts);
    }

    private static void shownTexts(View v, List<String> texts) {
        // Only TextViews that are shown are taken, depth first in view order, so hidden labels
        // stay out of the joined row.
        if (v instanceof TextView && v.isShown()) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) shownTexts(((ViewGroup) v).getChildAt(i), texts);
    }

    private static List<String> snackbars(View any) {
        List<String> texts = new ArrayList<>();
        // Snackbars are searched from the root of the view's window, so any view of that window
        // will do.
        collectSnackbars(any.getRootView(), texts);
        return texts;
    }

    private static void collectSnackbars(View v, List<String> texts) {
        // Snackbar texts are found by the design library's snackbar_text id.
        if (v.getId() == android.support.design.R.id.snackbar_text) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectSnackbars(((ViewGroup) v).getChildAt(i), texts);
    }

    private static String text(Activity a, int id) {
        // The view must be a TextView or one of its subclasses, such as EditText.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
