package com.app.pooligos.profile;

import static com.app.pooligos.TestServers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.pooligos.R;
import com.app.pooligos.activity.CropActivity;
import com.app.pooligos.dialog.DateOfBirthDialog;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

/** The steps the profile screens share: reading snackbars, the date-of-birth dialog and the photo (camera, crop). */
final class ProfileScreens {

    /**
     * Only static helpers; no instances.
     */
    private ProfileScreens() {
    }

    /**
     * Sets the text directly; no key or editor events are sent.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Asserts the stored values of a server reply: key, value, key, value... */
    static void assertStored(JsonObject stored, String... keysAndValues) {
        // Pairs are read two at a time: an odd count throws on the last key, and a key missing
        // from the reply fails on null. The key is the failure message.
        for (int i = 0; i < keysAndValues.length; i += 2)
            assertEquals(keysAndValues[i], keysAndValues[i + 1], stored.get(keysAndValues[i]).getAsString());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Selects a spinner row and lets the next frame lay it out, which calls its listener. */
    static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        // Advances the main looper by 100 ms, so the selection is laid out and its listener called
        // before the caller goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The texts of the snackbars shown in the window of this view. */
    static List<String> snackbars(View anyView) {
        List<String> texts = new ArrayList<>();
        // Searches from the root view, so any view in the window finds snackbars shown anywhere in
        // it.
        collect(anyView.getRootView(), texts);
        return texts;
    }

    /** Lets the clock run (the snackbar before it animates away) until a snackbar with this text shows. */
    static void assertSnackbar(View anyView, String text) {
        // On failure the message lists the snackbar texts that were shown.
        assertTrue("snackbar \"" + text + "\", shown: " + snackbars(anyView), waitUntil(() -> {
            // Each poll advances the clock 50 ms, so an earlier snackbar can animate away and the
            // new one appear.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return snackbars(anyView).contains(text);
        }));
    }

    private static void collect(View v, List<String> texts) {
        // Matches the design library's snackbar text id, then descends into every child.
        if (v.getId() == android.support.design.R.id.snackbar_text) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
    }

    /** Opens the date-of-birth dialog from btnCalender and picks the given rows; returns the dialog. */
    static DateOfBirthDialog pickDate(Activity a, int yearRow, int monthRow, int dayRow) {
        a.findViewById(R.id.btnCalender).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DateOfBirthDialog);
        // Each select idles the looper, so year and month are handled before the day row is
        // chosen.
        select((Spinner) dialog.findViewById(R.id.spinnerYear), yearRow);
        select((Spinner) dialog.findViewById(R.id.spinnerMonth), monthRow);
        select((Spinner) dialog.findViewById(R.id.spinnerDay), dayRow);
        dialog.findViewById(R.id.tvDone).performClick();
        return (DateOfBirthDialog) dialog;
    }

    /** The device's geocoder, giving the address a test sets (Robolectric's own keeps one list per instance). */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static, so one list serves every Geocoder instance; a test that needs no result sets it
         * empty first.
         */
        static List<Address> addresses = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and maxResults and returns the list as set.
            return addresses;
        }
    }

    static void deviceGeocoderFinds(String state) {
        // An address with only the admin area set, which the form shows as the state.
        Address address = new Address(Locale.getDefault());
        address.setAdminArea(state);
        DeviceGeocoder.addresses = Collections.singletonList(address);
    }

    /** The device's media store, asked to scan the camera's output file (targetSdk 23): it keeps the file's own Uri. */
    @Implements(MediaStore.class)
    public static class DeviceMediaStore {
        @Implementation
        protected static Uri scanFile(ContentResolver resolver, File file) {
            // Gives back the file's own Uri, so the app keeps the path it set as the camera's
            // output.
            return Uri.fromFile(file);
        }
    }

    /** Takes a photo through the image chooser's camera, crops it in CropActivity and waits until it shows. */
    static void takePhoto(Activity a) throws Exception {
        ImageView pic = a.findViewById(R.id.imgProfilePic);
        Drawable before = pic.getDrawable();
        pic.performClick();
        android.support.v7.app.AlertDialog chooser = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the chooser is the camera.
        chooser.getListView().performItemClick(null, 1, 1);

        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A real 48 x 32 PNG must exist at the output path before the camera result arrives, since
        // the crop screen gets this path.
        ImageIO.write(new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB), "png", new File(output.getPath()));
        // The camera returns no data intent; the form goes by the output file it set.
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(output.getPath(), crop.intent.getStringExtra("imgpath"));
        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        cropper.findViewById(R.id.btnCrop).performClick();
        assertTrue(cropper.isFinishing());
        shadowOf(a).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // Compares by identity: only a new drawable counts as the cropped photo.
        assertTrue("the cropped photo shows", waitUntil(() -> pic.getDrawable() != before));
    }
}
