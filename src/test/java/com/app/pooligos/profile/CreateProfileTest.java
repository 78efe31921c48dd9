/*
 * Drives the create-profile form through Robolectric against the test servers and reads the result
 * back from the server. profileFormOfNewAccount signs up, logs in and returns the opened form. It
 * also sets uid, which the first test later uses to fetch profileDetails and compare each stored
 * field with what was typed. The second test presses Send after each missing field and checks the
 * messages in order, ending with nothing stored. The third opens the form with social sign-up
 * extras alone and checks the prefilled name, email and gender.
 */
package com.app.pooligos.profile;

import static com.app.pooligos.TestServers.waitUntil;
import static com.app.pooligos.profile.ProfileScreens.assertSnackbar;
import static com.app.pooligos.profile.ProfileScreens.assertStored;
import static com.app.pooligos.profile.ProfileScreens.deviceGeocoderFinds;
import static com.app.pooligos.profile.ProfileScreens.pickDate;
import static com.app.pooligos.profile.ProfileScreens.select;
import static com.app.pooligos.profile.ProfileScreens.takePhoto;
import static com.app.pooligos.profile.ProfileScreens.text;
import static com.app.pooligos.profile.ProfileScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.app.pooligos.R;
import com.app.pooligos.TestServers;
import com.app.pooligos.TestUsers;
import com.app.pooligos.activity.CreateProfileActivity;
import com.app.pooligos.activity.CreateProfileSecondActivity;
import com.app.pooligos.activity.LoginActivity;
import com.app.pooligos.activity.MapsNewActivity;
import com.app.pooligos.utils.SpKey;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Collections;

/**
 * The two shadows replace Geocoder.getFromLocation and MediaStore.scanFile for every test here, so
 * the state lookup and the camera file come from ProfileScreens instead of the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ProfileScreens.DeviceGeocoder.class, ProfileScreens.DeviceMediaStore.class})
public class CreateProfileTest {

    static {
        // Runs once when the class loads, so the servers are up before any test's first server
        // call.
        TestServers.start();
    }

    // Set by profileFormOfNewAccount; the tests read it only after calling that helper, to query
    // the stored profile.
    private String uid;

    /** Signs up through the server and logs in through LoginActivity, which opens the profile form; returns it. */
    private CreateProfileActivity profileFormOfNewAccount(String email) {
        // The signup reply carries the new account's id under Result.userId.
        uid = TestUsers.call("Signup", "loginType", "0", "deviceType", "0", "email", email, "password", "secret123")
                .getAsJsonObject("Result").get("userId").getAsString();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.txtEmail, email);
        type(login, R.id.txtPass, "secret123");
        login.findViewById(R.id.btnSignin).performClick();
        // The log-in answer arrives asynchronously, so the test waits until LoginActivity has
        // started something before taking the intent.
        assertTrue(waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(CreateProfileActivity.class.getName(), next.getComponent().getClassName());
        // Building the form from the log-in's own intent gives it whatever extras LoginActivity
        // put there, such as the email asserted later.
        CreateProfileActivity form = Robolectric.buildActivity(CreateProfileActivity.class, next).setup().get();
        // The form opens with a note dialog; closing it first means later getLatestAlertDialog
        // calls return the vehicle popups rather than this note.
        AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
        note.findViewById(R.id.tvDone).performClick();
        assertFalse(note.isShowing());
        return form;
    }

    // button is either the radio that first opens the popup or the add button; the spinner rows 2
    // and 3 are the ones the server later reports as "5 seater" and "Petrol".
    private static void addVehicle(Activity form, int button, String make, String number) {
        form.findViewById(button).performClick();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        select((Spinner) popup.findViewById(R.id.spinerVehicleType), 2);
        select((Spinner) popup.findViewById(R.id.spinerFuelType), 3);
        ((EditText) popup.findViewById(R.id.txtVehicleMake)).setText(make);
        ((EditText) popup.findViewById(R.id.txtVehicleColor)).setText("Red");
        ((EditText) popup.findViewById(R.id.txtVehicleRegistrationNumber)).setText(number);
        popup.findViewById(R.id.tvDone).performClick();
        // The popup closes only after the vehicle is taken, which can happen after the click
        // returns, hence the wait.
        assertTrue(waitUntil(() -> !popup.isShowing()));
    }

    @Test
    public void profileFilledThroughTheFormIsStoredAndTheContactScreenOpens() throws Exception {
        // nanoTime modulo one billion gives at most nine digits, used to keep emails and vehicle
        // numbers apart between runs against the same server.
        long n = System.nanoTime() % 1_000_000_000L;
        // The mobile is "9" followed by n padded to nine digits, always ten digits; for example n
        // = 12345 gives "9000012345".
        String email = "asha" + n + "@example.com", mobile = "9" + String.format("%09d", n);
        CreateProfileActivity form = profileFormOfNewAccount(email);
        // The email comes over from the log-in without being typed on the form.
        assertEquals(email, text(form, R.id.txtEmail));

        type(form, R.id.txtFirstName, "Asha");
        type(form, R.id.txtLastName, "Rao");
        select((Spinner) form.findViewById(R.id.spinerGender), 1);
        // Year row 0 is 18 years back (as the second test shows), so row 10 is 28 years back;
        // month row 4 and day row 14 give May 15, stored as year-05-15.
        pickDate(form, 10, 4, 14);
        // Computed the same way the dialog's year rows count back, so the stored dob can be
        // compared exactly.
        String year = "" + (Calendar.getInstance().get(Calendar.YEAR) - 28);
        type(form, R.id.txtPhone, mobile);
        type(form, R.id.txtAddress1, "Baner");
        type(form, R.id.txtPincode, "411045");

        // the city: the geocoding host gives its place, the device's geocoder names the state there (first no state)
        ProfileScreens.DeviceGeocoder.addresses = Collections.emptyList();
        EditText city = form.findViewById(R.id.txtCity);
        city.setText("Pune");
        // The editor action on the city starts the lookup; with the device geocoder giving an
        // empty list, the state stays blank.
        city.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        // The condition is never met, so this only lets a second pass before checking that no
        // state arrived.
        waitUntil(() -> false, 1000);
        assertEquals("", text(form, R.id.txtState));
        // From here on the device geocoder answers with one address whose admin area is the state.
        deviceGeocoderFinds("Maharashtra");
        // Focus leaves the city and comes back, so the second editor action is sent from a freshly
        // focused city field.
        form.findViewById(R.id.txtPincode).requestFocus();
        city.requestFocus();
        city.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        // The state is filled asynchronously from the geocoder's admin area, so the test polls for
        // it.
        assertTrue(waitUntil(() -> text(form, R.id.txtState).equals("Maharashtra")));

        // Choosing the handicap radio is what makes the specify text count; it is stored as
        // isHandicap "1" with handicaptype.
        form.findViewById(R.id.radioHandicapYes).performClick();
        type(form, R.id.txtSpecify, "Low vision");
        type(form, R.id.txtNationality, "Indian");
        type(form, R.id.txtOccupation, "Engineer");
        type(form, R.id.txtOrganizationName, "Acme");

        // place of work, chosen on the map
        form.findViewById(R.id.txtPlaceOfWork).performClick();
        // The place of work is picked on the map screen started for a result.
        ShadowActivity.IntentForResult toMap = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MapsNewActivity.class.getName(), toMap.intent.getComponent().getClassName());
        MapsNewActivity map = Robolectric.buildActivity(MapsNewActivity.class, toMap.intent).setup().get();
        type(map, R.id.txtSearch, "Noida");
        map.findViewById(R.id.btnSearch).performClick();
        SupportMapFragment fragment = (SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.mapView);
        // A one-element array lets the lambda write the flag; each poll asks the map again until
        // the search has placed at least one marker.
        boolean[] marked = {false};
        assertTrue(waitUntil(() -> {
            fragment.getMapAsync(googleMap -> marked[0] = !googleMap.getMarkers().isEmpty());
            return marked[0];
        }));
        map.findViewById(R.id.btnDone).performClick();
        // Robolectric does not pass results between separately built activities, so the map's
        // result code and intent are handed to the form by hand.
        shadowOf(form).receiveResult(toMap.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals("Noida, Uttar Pradesh, India", text(form, R.id.txtPlaceOfWork));

        takePhoto(form);

        // two vehicles (a new popup has no type chosen), then the first one deleted
        addVehicle(form, R.id.radioVehicleYes, "Swift", "MH12A" + n);
        form.findViewById(R.id.btnAddVeicle).performClick();
        // A second popup starts with no vehicle type chosen, so Done only shows the snackbar in
        // the form's window and Cancel closes it without adding a row.
        AlertDialog unchosen = ShadowAlertDialog.getLatestAlertDialog();
        unchosen.findViewById(R.id.tvDone).performClick();
        assertSnackbar(form.findViewById(R.id.btnSend), "Please select vehicle type");
        unchosen.findViewById(R.id.tvCancel).performClick();
        addVehicle(form, R.id.btnAddVeicle, "Brio", "MH12B" + n);
        LinearLayout rows = form.findViewById(R.id.AddVehicleLayout);
        // One row per vehicle added; the popup that was cancelled added none.
        assertEquals(2, rows.getChildCount());
        // Deleting row 0 removes the Swift, so only the Brio is stored, as checked against the
        // server below.
        rows.getChildAt(0).findViewById(R.id.imgDelete_dy).performClick();
        assertTrue(waitUntil(() -> rows.getChildCount() == 1));
        assertEquals("Brio", text(rows.getChildAt(0), R.id.vehMake_dy));

        // Accepting the terms is the last check before Send goes through and opens the contact
        // screen.
        form.findViewById(R.id.termsImage).performClick();
        form.findViewById(R.id.btnSend).performClick();
        assertTrue(waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null));
        assertEquals(CreateProfileSecondActivity.class.getName(),
                shadowOf(form).getNextStartedActivity().getComponent().getClassName());

        // The name is stored as first and last joined with a space, and gender spinner row 1 is
        // stored as "0".
        JsonObject p = TestUsers.call("profileDetails", "userId", uid).getAsJsonObject("Result");
        assertStored(p, "name", "Asha Rao", "gender", "0", "dob", year + "-05-15", "mobile", mobile,
                "araeOfResidance", "Baner", "city", "Pune", "state", "Maharashtra", "pinCode", "411045", "isHandicap", "1",
                "handicaptype", "Low vision", "nationality", "Indian", "occupation", "Engineer", "organization", "Acme",
                "workPlace", "Noida, Uttar Pradesh, India");
        // The cropped photo is stored under a file name ending in .png.
        assertTrue(p.get("profileImage").getAsString().endsWith(".png"));
        JsonArray vehicles = p.getAsJsonArray("vehicles");
        assertEquals(1, vehicles.size());
        assertStored(vehicles.get(0).getAsJsonObject(), "number", "MH12B" + n, "vehicleType", "5 seater", "fuelType", "Petrol");
    }

    @Test
    public void missingFieldsShowTheirMessagesAndTheBirthDateMustBeEighteenYearsAgo() throws Exception {
        // Same nine-digit suffix as the first test, so this account's email is new on the server.
        long n = System.nanoTime() % 1_000_000_000L;
        CreateProfileActivity form = profileFormOfNewAccount("ravi" + n + "@example.com");
        View send = form.findViewById(R.id.btnSend);
        // Each press of Send reports only the first missing field, in the order first name,
        // gender, date of birth, image, vehicle, terms.
        send.performClick();
        assertSnackbar(send, "Please enter first name.");
        type(form, R.id.txtFirstName, "Ravi");
        type(form, R.id.txtLastName, "Iyer");
        send.performClick();
        assertSnackbar(send, "Please select gender");
        select((Spinner) form.findViewById(R.id.spinerGender), 2);
        send.performClick();
        assertSnackbar(send, "Please enter date of birth.");

        Calendar now = Calendar.getInstance();
        // Rows 0, 11 and 30 pick December 31 of the year 18 years back, which is under 18 on every
        // day but December 31, so the check is skipped then.
        if (now.get(Calendar.MONTH) != Calendar.DECEMBER || now.get(Calendar.DAY_OF_MONTH) != 31) {
            View dialog = pickDate(form, 0, 11, 30).findViewById(R.id.parent);
            // The rejection shows in the dialog's own window; the dialog stays open and no date
            // reaches txtCalender.
            assertSnackbar(dialog, "Age should not be less than 18 years.");
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertEquals("", text(form, R.id.txtCalender));
            ShadowDialog.getLatestDialog().dismiss();
        }
        // January 1 of the year 18 years back is at least 18 years ago on any day, so it is
        // accepted.
        pickDate(form, 0, 0, 0);
        assertEquals((now.get(Calendar.YEAR) - 18) + "-01-01", text(form, R.id.txtCalender));

        // Once a phone is given, the next missing item is the photo, not the address or city.
        type(form, R.id.txtPhone, "8" + String.format("%09d", n));
        send.performClick();
        assertSnackbar(send, "Please upload image.");
        takePhoto(form);
        form.findViewById(R.id.radioVehicleYes).performClick();
        // Choosing Yes opens the vehicle popup; cancelling it leaves Yes chosen with no vehicle,
        // which Send rejects.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvCancel).performClick();
        send.performClick();
        assertSnackbar(send, "Please add vehicle.");
        // Choosing No removes the vehicle requirement, leaving only the terms.
        form.findViewById(R.id.radioVehicleNo).performClick();
        send.performClick();
        assertSnackbar(send, "Please Accept the Terms & Conditions");
        // Send never passed validation, so the profile on the server still has an empty name.
        assertEquals("", TestUsers.call("profileDetails", "userId", uid).getAsJsonObject("Result").get("name").getAsString());
    }

    @Test
    public void socialSignUpFillsNameEmailAndGender() {
        // Empty EMAIL and MOBILE extras with socialType "1" make the form take its values from the
        // s-prefixed extras; no server account is needed.
        Intent social = new Intent(RuntimeEnvironment.getApplication(), CreateProfileActivity.class)
                .putExtra(SpKey.EMAIL, "").putExtra(SpKey.MOBILE, "").putExtra("socialType", "1")
                .putExtra("sname", "Vikram Sen").putExtra("semail", "vikram@example.com").putExtra("spicurl", "")
                .putExtra("sgender", "1");
        CreateProfileActivity form = Robolectric.buildActivity(CreateProfileActivity.class, social).setup().get();
        // "Vikram Sen" is split at the space into first and last name.
        assertEquals("Vikram", text(form, R.id.txtFirstName));
        assertEquals("Sen", text(form, R.id.txtLastName));
        assertEquals("vikram@example.com", text(form, R.id.txtEmail));
        // sgender "1" selects the spinner row reading "Male".
        assertEquals("Male", ((Spinner) form.findViewById(R.id.spinerGender)).getSelectedItem().toString());
    }
}
