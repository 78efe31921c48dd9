/*
 * Drives the ride-mode dialog on TempActivity under Robolectric and, for the cab choice, follows
 * the started intent into MOTActivity to check the fare list it loads from the test server.
 * chooseMode opens the dialog with the floating button and hands it back while it is still
 * showing; text reads one TextView of a list row by id. The cab test runs in a fixed order:
 * confirm the dialog, build the fares screen from the captured intent, wait for the search to end,
 * check each row, refresh, then go back. The second test shows that the other choice and Cancel
 * start nothing.
 */
package com.app.pooligos.misc;

import static com.app.pooligos.TestServers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.app.pooligos.R;
import com.app.pooligos.TestServers;
import com.app.pooligos.activity.MOTActivity;
import com.app.pooligos.activity.TempActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class CabFaresTest {
    static { TestServers.start(); }

    /**
     * ShadowAlertDialog returns the most recently shown dialog, so this must run right after the
     * click; calling it a second time in one test yields the newly opened dialog.
     */
    private static AlertDialog chooseMode(TempActivity temp) {
        temp.findViewById(R.id.fab).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void cabChoiceShowsUberFaresAndArrivalTimes() {
        TempActivity temp = Robolectric.buildActivity(TempActivity.class).setup().get();
        AlertDialog dialog = chooseMode(temp);
        // Cab is preselected, so pressing Done with no other click chooses it.
        assertTrue(((RadioButton) dialog.findViewById(R.id.rbCab)).isChecked());
        dialog.findViewById(R.id.tvDone).performClick();
        assertFalse(dialog.isShowing());

        // getNextStartedActivity takes the intent TempActivity started off the shadow's queue, and
        // the fares screen is built from it with its extras.
        MOTActivity fares = Robolectric.buildActivity(MOTActivity.class, shadowOf(temp).getNextStartedActivity()).setup().get();
        TextView status = fares.findViewById(R.id.txtStatus);
        // The fare search finishes asynchronously, so the status text is polled; assertTrue fails
        // if waitUntil reports that the text never became the finished message.
        assertTrue(waitUntil(() -> "Search Completed".equals(status.getText().toString())));
        assertEquals(View.INVISIBLE, fares.findViewById(R.id.progress).getVisibility());

        ListView list = fares.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        String[][] expected = {{"UberGo", "Fare: \u20b9323-404", "Arrives in: 4 min"}, {"UberX", "Fare: \u20b9422-528", "Arrives in: 6 min"}};
        for (int i = 0; i < expected.length; i++) {
            // A null convertView makes the adapter inflate a fresh row, so the check does not
            // depend on what the ListView has laid out.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(expected[i][0], text(row, R.id.txtCarName));
            assertEquals(expected[i][1], text(row, R.id.txtPrice));
            assertEquals(expected[i][2], text(row, R.id.txtTime));
        }

        // The counter must be effectively final to be captured by the observer, so a mutable
        // AtomicInteger holds the number of change notifications.
        AtomicInteger redrawn = new AtomicInteger();
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redrawn.incrementAndGet();
            }
        });
        fares.findViewById(R.id.btnRefresh).performClick();
        // Refresh must notify the adapter's observers exactly once; a second notification would
        // make the count 2 and the wait would fail.
        assertTrue(waitUntil(() -> redrawn.get() == 1));

        fares.findViewById(R.id.imgBack).performClick();
        assertTrue(fares.isFinishing());
    }

    @Test
    public void autoChoiceAndCancelOpenNoFares() {
        TempActivity temp = Robolectric.buildActivity(TempActivity.class).setup().get();
        AlertDialog dialog = chooseMode(temp);
        dialog.findViewById(R.id.rbAuto).performClick();
        dialog.findViewById(R.id.tvDone).performClick();
        assertFalse(dialog.isShowing());

        dialog = chooseMode(temp);
        dialog.findViewById(R.id.tvCancel).performClick();
        assertFalse(dialog.isShowing());
        // Neither Auto with Done nor Cancel starts an activity, so the queue of started intents is
        // empty.
        assertNull(shadowOf(temp).getNextStartedActivity());
    }
}
