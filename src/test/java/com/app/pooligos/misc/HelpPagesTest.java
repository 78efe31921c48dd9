/*
 * Checks that the help icon on two screens opens Webview showing that screen's own text. help
 * clicks the icon, asserts that the started intent targets Webview and builds that activity from
 * it; assertShows compares the shown text with a string resource. A fresh user is created and
 * logged in before either screen is built.
 */
package com.app.pooligos.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.widget.TextView;

import com.app.pooligos.R;
import com.app.pooligos.TestServers;
import com.app.pooligos.TestUsers;
import com.app.pooligos.activity.ChooseRideOptionActivity;
import com.app.pooligos.activity.NotificationActivity;
import com.app.pooligos.activity.Webview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpPagesTest {
    static { TestServers.start(); }

    private static Webview help(Activity screen) {
        screen.findViewById(R.id.imgHelp).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Webview.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(Webview.class, next).setup().get();
    }

    /**
     * The expected text goes through Html.fromHtml so that any markup in the resource is compared
     * in its rendered form, the same form the TextView shows.
     */
    private static void assertShows(Webview page, int text) {
        assertEquals(Html.fromHtml(page.getString(text)).toString(),
                ((TextView) page.findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void eachScreensHelpShowsItsOwnText() {
        // nanoTime makes the address unique on every run, so newUser does not collide with
        // accounts left on the same server by earlier tests.
        String email = "help" + System.nanoTime() + "@example.com";
        TestUsers.logIn(TestUsers.newUser(email, "secret1", "Hema", "0"), email, "Hema", "0");

        assertShows(help(Robolectric.buildActivity(ChooseRideOptionActivity.class).setup().get()), R.string.rideTab);
        Webview page = help(Robolectric.buildActivity(NotificationActivity.class).setup().get());
        assertShows(page, R.string.notification);

        // The back icon on the help page finishes it.
        page.findViewById(R.id.imgBack).performClick();
        assertTrue(page.isFinishing());
    }
}
