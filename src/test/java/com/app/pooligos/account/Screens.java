/*
 * Shared steps for the account tests: filling fields, tapping views, and waiting for a toast, a
 * snackbar or the next started screen. Every check polls through TestServers.waitUntil, because
 * the screens answer only after their calls to the test servers return. email and mobile hand out
 * values that do not repeat within a run.
 */
package com.app.pooligos.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.pooligos.TestServers;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/** What the account tests do on the screens: type, wait for a message or the next screen. */
final class Screens {

    /**
     * The counter is seeded from nanoTime modulo 10^8, so separate runs start at different values,
     * and it is incremented on every email or mobile call.
     */
    private static final AtomicLong N = new AtomicLong(System.nanoTime() % 100_000_000L);

    private Screens() {
    }

    static String email() {
        return "user" + N.incrementAndGet() + "@example.com";
    }

    static String mobile() {
        // The counter modulo 10^9 is zero-padded to nine digits, so 1234 gives "7000001234",
        // always ten characters.
        return "7" + String.format("%09d", N.incrementAndGet() % 1_000_000_000L);
    }

    /**
     * The view with this id must be a TextView or subclass.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Waits until a Snackbar with this text shows on the activity. */
    static void assertSnackbar(Activity a, String text) {
        // Each poll rescans the whole window, so a snackbar shown anywhere in it matches.
        assertTrue("snackbar: " + text, TestServers.waitUntil(() -> snackbars(a.getWindow().getDecorView(), new ArrayList<>()).contains(text)));
    }

    static void assertToast(String text) {
        assertTrue("toast: " + text, TestServers.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast())));
    }

    /**
     * Depth-first walk that adds the text of every snackbar_text view to found and returns that
     * same list.
     */
    private static List<String> snackbars(View v, List<String> found) {
        if (v.getId() == android.support.design.R.id.snackbar_text) found.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) snackbars(((ViewGroup) v).getChildAt(i), found);
        return found;
    }

    /** Waits for the activity to start the next screen, checks which one, and returns its intent. */
    static Intent next(Activity from, Class<? extends Activity> expected) {
        // The one-element array lets the lambda keep the intent. getNextStartedActivity removes
        // the entry from the queue, so each call consumes one start.
        Intent[] started = new Intent[1];
        assertTrue("a screen is started", TestServers.waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null));
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup runs the activity through create, start and resume with the given intent.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
