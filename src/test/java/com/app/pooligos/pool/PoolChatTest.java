/*
 * Robolectric tests of pool chat, audio messages and the pool map, together with helpers that
 * PoolRatingTest also uses. pooledPair creates a driver and a passenger joined on one ride
 * tomorrow. A test then logs one of them in, and openChat walks from the home list to ChatActivity
 * through the row's chat control. Messages and rows appear asynchronously, so row advances the
 * main looper in 20 ms steps until the list has laid out enough children. Chat messages are read
 * from the Firebase node of the ride's pool id.
 */
package com.app.pooligos.pool;

import static com.app.pooligos.TestUsers.addVehicle;
import static com.app.pooligos.TestUsers.joinPool;
import static com.app.pooligos.TestUsers.logIn;
import static com.app.pooligos.TestUsers.newUser;
import static com.app.pooligos.TestUsers.ride;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.pooligos.R;
import com.app.pooligos.TestServers;
import com.app.pooligos.activity.ChatActivity;
import com.app.pooligos.activity.HomeActivity;
import com.app.pooligos.activity.PoolMapActivity;
import com.app.pooligos.firebasechat.Chat;
import com.app.pooligos.model.RideBean;
import com.app.pooligos.utils.API;
import com.firebase.client.Firebase;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PoolChatTest {

    static {
        // Runs once at class load, before any test method.
        TestServers.start();
    }

    /**
     * Tomorrow as yyyy-MM-dd, fixed when the class loads, so every ride in a run shares one date.
     */
    static final String DAY = LocalDate.now().plusDays(1).toString();

    /** A driver (index 0, Asha) and a passenger (index 1, Ravi) pooled on one ride; returns their user ids and e-mails. */
    static String[] pooledPair() {
        long n = System.nanoTime();
        // Array layout: 0 is the driver id, 1 the passenger id, 2 the driver's e-mail and 3 the
        // passenger's. Tests pass [0] with [2], or [1] with [3], to logIn.
        String[] ids = {newUser("asha" + n + "@example.com", "secret1", "Asha", "0"),
                newUser("ravi" + n + "@example.com", "secret1", "Ravi", "1"), "asha" + n + "@example.com", "ravi" + n + "@example.com"};
        String haveRide = ride(ids[0], addVehicle(ids[0]), 18.5204, 73.8567, 18.5590, 73.7868, DAY, "09:30");
        // The passenger's ride starts and ends slightly off the driver's points. The map test
        // expects these passenger coordinates.
        joinPool(ids[0], haveRide, ids[1], ride(ids[1], null, 18.5210, 73.8570, 18.5580, 73.7870, DAY, "09:30"));
        return ids;
    }

    /** Home of the logged-in user, then the chat button of the first ride of the have-ride or the need-ride tab. */
    static ChatActivity openChat(boolean needRide) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Only the passenger switches to the need-ride tab. Its chat control is rlChat, while a
        // have-ride row uses txtChat.
        if (needRide) home.findViewById(R.id.tabNeedRide).performClick();
        ListView list = home.findViewById(R.id.listview);
        row(list, 0).findViewById(needRide ? R.id.rlChat : R.id.txtChat).performClick();
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        return Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
    }

    /** The list's row at this position once the list shows it. */
    static View row(ListView list, int position) {
        // The message names the position, so a row that never appears fails clearly. Each poll
        // idles the looper 20 ms so posted UI work can run.
        assertTrue("row " + position + " shown", TestServers.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.getChildCount() > position;
        }));
        // getChildAt counts laid-out children from the first visible row, which matches the
        // adapter position while the list is not scrolled.
        return list.getChildAt(position);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the next started intent off the queue, fails if there is none, checks its target
        // and builds that activity from it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void aMessageShowsWithTimeAndNameInTheOtherMembersChat() {
        String[] u = pooledPair();
        logIn(u[0], u[2], "Asha", "0");
        ChatActivity mine = openChat(false);
        ListView list = mine.findViewById(R.id.listview);
        EditText msg = mine.findViewById(R.id.txtMsg);
        // A message of spaces only is sent first. The single adapter item asserted below shows it
        // was not added.
        msg.setText("   ");
        mine.findViewById(R.id.btnSend).performClick();
        msg.setText("Leaving at 9:30 from the gate");
        // The two clock readings around the real send bound the minute the other member must see.
        long before = System.currentTimeMillis();
        mine.findViewById(R.id.btnSend).performClick();
        long after = System.currentTimeMillis();
        View own = row(list, 0);
        assertEquals(1, list.getAdapter().getCount());
        // The input field is cleared after a send.
        assertEquals("", msg.getText().toString());
        assertEquals("Leaving at 9:30 from the gate", text(own, R.id.chat_message));
        // The sender's name is prefixed with "~", on the sender's own row as well.
        assertEquals("~Asha", text(own, R.id.txtName_l));
        // Own messages sit on the right and received ones on the left, judged by the rules of
        // chatLayout.
        assertAligned(own, RelativeLayout.ALIGN_PARENT_RIGHT);

        logIn(u[1], u[3], "Ravi", "1");
        ListView theirs = openChat(true).findViewById(R.id.listview);
        View got = row(theirs, 0);
        assertEquals("Leaving at 9:30 from the gate", text(got, R.id.chat_message));
        assertEquals("~Asha", text(got, R.id.txtName_l));
        assertAligned(got, RelativeLayout.ALIGN_PARENT_LEFT);
        SimpleDateFormat time = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
        String shown = text(got, R.id.date);
        // Either bound's minute is accepted, so a send across a minute change still passes.
        // English locale fixes the AM/PM text.
        assertTrue(shown, shown.equals(time.format(before)) || shown.equals(time.format(after)));
    }

    private static void assertAligned(View row, int rule) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) row.findViewById(R.id.chatLayout).getLayoutParams();
        // A RelativeLayout rule counts as set when its slot in getRules() is non-zero.
        assertTrue(lp.getRules()[rule] != 0);
    }

    @Test
    public void anAudioMessageIsFetchedFromTheServerAndPlayed() throws Exception {
        String[] u = pooledPair();
        // Both the clip bytes and the file name include the passenger id, so files from different
        // runs differ.
        byte[] clip = ("clip " + u[1]).getBytes("UTF-8");
        String name = "ravi" + u[1] + ".3gp";
        // The clip is uploaded with an HTTP PUT to the audio URL plus the name, and a 200 is
        // required before the chat refers to it.
        HttpURLConnection put = (HttpURLConnection) new URL(API.AUDIO_MESSAGE + name).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(clip);
        }
        assertEquals(200, put.getResponseCode());
        logIn(u[0], u[2], "Asha", "0");
        ChatActivity chat = openChat(false);
        // Writes straight into the node the open chat reads, chat/<pool id>, where the pool id
        // comes from the RideBean the activity was started with.
        Firebase messages = new Firebase(API.FIREBASE_CHAT_URL).child("chat")
                .child(((RideBean) chat.getIntent().getSerializableExtra("bean")).getPoolId());
        // This message's text is the uploaded clip's URL, and row 0 below shows it as an audio
        // icon with the text hidden.
        messages.push().setValue(new Chat(API.AUDIO_MESSAGE + name, u[1], "" + System.currentTimeMillis(), "Ravi", ""));
        // This URL's name contains parent-directory segments. Row 1 checks that its download fails
        // and that no file lands above external storage.
        messages.push().setValue(new Chat(API.AUDIO_MESSAGE + "../../escape.3gp", u[1], "" + System.currentTimeMillis(), "Ravi", ""));
        ListView list = chat.findViewById(R.id.listview);
        View audio = row(list, 0);
        ImageView icon = audio.findViewById(R.id.chat_audio);
        assertEquals(View.GONE, audio.findViewById(R.id.chat_message).getVisibility());
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(R.mipmap.download, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // The first click downloads into Pooligos/ on external storage. The saved bytes must equal
        // the upload, and the icon switches to play.
        icon.performClick();
        File file = new File(Environment.getExternalStorageDirectory(), "Pooligos/" + name);
        assertTrue(TestServers.waitUntil(() -> "Audio downloaded".equals(ShadowToast.getTextOfLatestToast())));
        assertArrayEquals(clip, Files.readAllBytes(file.toPath()));
        assertEquals(R.mipmap.play, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Registers a 4000 ms duration for the saved file so the shadow player can prepare it. The
        // seek bar's max picks up that value.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        icon.performClick();
        assertEquals("Playing audio", ShadowToast.getTextOfLatestToast());
        assertEquals(4000, ((SeekBar) audio.findViewById(R.id.seekBar1)).getMax());
        // The adapter's mediaPlayer field is read by reflection to watch playback.
        MediaPlayer played = ReflectionHelpers.getField(list.getAdapter(), "mediaPlayer");
        // Five seconds of looper time runs past the 4 s clip, so playback has ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(played.isPlaying());
        icon.performClick(); // the clip again, after it has finished
        // A click after completion leaves the previous player in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(played).getState());
        // The next prepare of that file throws, and new players emulate invalid-state errors
        // instead of raising them, so the failure reaches the app's toast.
        ShadowMediaPlayer.addException(DataSource.toDataSource(file.getAbsolutePath()), new IOException("unreadable"));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE));
        icon.performClick();
        assertEquals("could not be played.", ShadowToast.getTextOfLatestToast());

        ImageView escaping = row(list, 1).findViewById(R.id.chat_audio);
        escaping.performClick();
        assertEquals("Downloading Failed.", ShadowToast.getTextOfLatestToast());
        // ../../escape.3gp relative to Pooligos/ would resolve to the parent of external storage,
        // so that is where the test looks for the file.
        assertFalse(new File(Environment.getExternalStorageDirectory().getParentFile(), "escape.3gp").exists());
        assertEquals(R.mipmap.download, shadowOf(escaping.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void thePoolMapMarksTheRideAndFitsTheCameraToIt() {
        String[] u = pooledPair();
        logIn(u[1], u[3], "Ravi", "1");
        ChatActivity chat = openChat(true);
        // The chat's menu item with id 1 opens the pool map.
        assertTrue(shadowOf(chat).clickMenuItem(1));
        PoolMapActivity map = next(chat, PoolMapActivity.class);
        // Two seconds of looper time let the map screen load the ride before it is inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        GoogleMap[] shown = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.mapView)).getMapAsync(m -> shown[0] = m);
        // The two markers are the passenger's start and end, not the driver's.
        assertEquals(2, shown[0].getMarkers().size());
        assertEquals("From", shown[0].getMarkers().get(0).getTitle());
        assertEquals(18.5210, shown[0].getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(73.7870, shown[0].getMarkers().get(1).getPosition().longitude, 1e-9);
        // The camera bounds are exactly the box around the two markers. Southwest takes the
        // smaller latitude 18.5210 and the smaller longitude 73.7870, and northeast takes 18.5580
        // and 73.8570.
        LatLngBounds bounds = shown[0].getCameraUpdate().getBounds();
        assertEquals(18.5210, bounds.southwest.latitude, 1e-9);
        assertEquals(73.7870, bounds.southwest.longitude, 1e-9);
        assertEquals(18.5580, bounds.northeast.latitude, 1e-9);
        assertEquals(73.8570, bounds.northeast.longitude, 1e-9);
    }
}
