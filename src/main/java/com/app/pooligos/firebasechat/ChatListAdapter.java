/*
 * Binds Chat records from a Firebase query into list rows. A row shows either text or an audio
 * clip, and sits on the right or left depending on whether the sender matches this user's number.
 * Tapping an audio icon plays the clip from a Pooligos folder on external storage if the file is
 * there; otherwise Ion downloads it into that folder. Playback shares one MediaPlayer, a seekbar
 * field for the row last played, and a Handler loop that moves that bar every 100 ms. cleanup
 * releases the player when the list is torn down.
 */
package com.app.pooligos.firebasechat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.pooligos.R;
import com.app.pooligos.utils.API;
import com.app.pooligos.utils.AppPrefs;
import com.app.pooligos.utils.Common;
import com.app.pooligos.utils.SpKey;
import com.app.pooligos.views.CustomProgress;
import com.firebase.client.Query;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * List adapter for chat messages. It uses the <code>Chat</code> class to encapsulate the
 * data for each individual chat message
 */
public class ChatListAdapter extends FireBaseListAdapter<Chat> implements OnClickListener  {

    private AppPrefs prefs;
    private MediaPlayer mediaPlayer;
    /**
     * Compared with each message's sender to decide whether a row is the user's own message.
     */
    private String number;
    private FireBaseBean bean;
    /**
     * Dismissed both in the constructor and whenever a row is bound.
     */
    private ProgressDialog dialog;
    /**
     * Folder where audio clips are looked up and saved.
     */
    private final File root;
    private Chat chatbean;
    private Activity activity;
    /**
     * Built with the no-argument constructor, so UpdateSongTime runs on the looper of the thread
     * that created the adapter.
     */
    private Handler myHandler = new Handler();

    /**
     * @param ref        The Firebase location to watch for data changes. Can also be a slice of a location, using some
     *                   combination of <code>limit()</code>, <code>startAt()</code>, and <code>endAt()</code>,
     * @param activity   The activity containing the ListView
     * @param mLayout    The layout used to display a chat message
     */
    public ChatListAdapter(Query ref, Activity activity, int mLayout, String number, FireBaseBean bean, ProgressDialog dialog) {
        super(ref, Chat.class, mLayout, activity);
        this.number = number;
        this.activity = activity;
        prefs=AppPrefs.getInstance(activity);
        this.bean = bean;
        this.dialog=dialog;
        if(this.dialog.isShowing()){
        this.dialog.dismiss();}
        root = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pooligos");
        if (!root.exists()) {
            root.mkdirs();
        }
    }

    /**
     * Bind an instance of the <code>Chat</code> class to our view. This method is called by <code>FirebaseListAdapter</code>
     * when there is a data change, and we are given an instance of a View that corresponds to the layout that we passed
     * to the constructor, as well as a single <code>Chat</code> instance that represents the current data to bind.
     *
     * @param view A view instance corresponding to the layout we passed to the constructor.
     * @param chat An instance representing the current state of a chat message
     */
    @Override
    protected void populateView(View view, Chat chat, int i) {
        // Map a Chat object to an entry in our listview
    	chatbean = chat;
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // Must be non-null, since equals is called on it below.
        String num = chat.getSender();


        TextView person_name_l = (TextView) view.findViewById(R.id.txtName_l);
        TextView chat_message = (TextView) view.findViewById(R.id.chat_message);
        TextView date = (TextView) view.findViewById(R.id.date);
        ImageView chat_audio = (ImageView) view.findViewById(R.id.chat_audio);
        TextView txtDuration = (TextView) view.findViewById(R.id.txtDuration);
        SeekBar seekbar1 = (SeekBar) view.findViewById(R.id.seekBar1);
        LinearLayout chatLayout = (LinearLayout) view.findViewById(R.id.chatLayout);

        SimpleDateFormat sdf = new SimpleDateFormat("EEE dd MMMM yyyy", Locale.ENGLISH);
        sdf.format(Long.parseLong(chat.getTime()));

        // The message time is a millisecond epoch value stored as a string; a non-numeric value
        // makes parseLong throw. It is shown in 12-hour form, such as 03:45 PM.
        SimpleDateFormat sdf_12 = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
        String sent_time = sdf_12.format(Long.parseLong(chat.getTime()));
        date.setText(sent_time);

        // A message containing the API.AUDIO_MESSAGE marker is an audio clip whose file name is
        // the text with the marker removed. The icon shows play if that file already exists under
        // root, and download otherwise.
        if (chat.getMessage().contains(API.AUDIO_MESSAGE)) {
            chat_audio.setVisibility(View.VISIBLE);
            seekbar1.setVisibility(View.VISIBLE);
            txtDuration.setVisibility(View.VISIBLE);
            chat_message.setVisibility(View.GONE);

            String fileName = chat.getMessage().replace(API.AUDIO_MESSAGE, "");


            // Null when the name leads outside root, which is shown as not downloaded.
            File file = resolveAudioFile(root, fileName);
            if (file != null && file.exists()) {
                chat_audio.setImageResource(R.mipmap.play);
            } else {
                chat_audio.setImageResource(R.mipmap.download);
            }
        } else {
            chat_message.setText(chat.getMessage());
            chat_message.setVisibility(View.VISIBLE);
            chat_audio.setVisibility(View.GONE);
            txtDuration.setVisibility(View.GONE);
            seekbar1.setVisibility(View.GONE);
        }

        // Own messages get the stored first name, right alignment and the right-side bubble.
        // Others show the sender's first name on the left.
        if (num.equals(number)) {
            person_name_l.setText("~"+prefs.getData(SpKey.FIRST_NAME, ""));
            LinearLayout.LayoutParams lllp =(LinearLayout.LayoutParams) person_name_l.getLayoutParams();
            lllp.gravity= Gravity.RIGHT;
            person_name_l.setLayoutParams(lllp);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.setMargins((int) activity.getResources().getDimension(R.dimen.marginLess), 0, (int) activity.getResources().getDimension(R.dimen.marginLess), 0);

            chatLayout.setLayoutParams(lp);

            chatLayout.setBackgroundResource(R.drawable.right_chat_corner);

        } else {

            LinearLayout.LayoutParams lllp =(LinearLayout.LayoutParams) person_name_l.getLayoutParams();
            lllp.gravity= Gravity.LEFT;
            person_name_l.setLayoutParams(lllp);
            person_name_l.setText("~" + chat.getFirstName());

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins((int) activity.getResources().getDimension(R.dimen.marginLess), 0, (int) activity.getResources().getDimension(R.dimen.marginLess), 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            chatLayout.setLayoutParams(lp);

            chatLayout.setBackgroundResource(R.drawable.left_chat_corner);
        }


        // The tag carries the row position so onClick can fetch the matching Chat with getItem.
        chat_audio.setOnClickListener(this);
        chat_audio.setTag(i);

    }

    /**
     * Also releases the player when the chat screen is left.
     */
    @Override
    public void cleanup() {
        super.cleanup();
        // Nulling the field ends the UpdateSongTime loop, which checks for null, and stops
        // playAudio from releasing the same player again.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Seek bar of the row last started by playAudio; UpdateSongTime moves it.
     */
    SeekBar seekbar;

    /**
     * Joins the name to base and accepts it only if its canonical path stays inside base. Example:
     * with base /s/Pooligos, "a.aac" gives /s/Pooligos/a.aac and is returned, while "../a.aac"
     * resolves to /s/a.aac and yields null. The trailing separator stops a sibling such as
     * /s/PooligosX from matching. An IOException also yields null.
     */
    private static File resolveAudioFile(File base, String fileName) {
        File file = new File(base.getAbsolutePath() + "/" + fileName);
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            if (file.getCanonicalPath().startsWith(basePath)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only one player is used; the previous one is released before a new one starts, and a clip
     * still playing is stopped first.
     */
    private void playAudio(String mFileName, View v) {


        // Looks up the seek bar through the clicked icon's parent, so the icon and seek bar must
        // share a parent in the row layout.
        seekbar = (SeekBar) ((ViewGroup) v.getParent()).findViewById(R.id.seekBar1);


        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();


        }
        mediaPlayer = new MediaPlayer();


        try {
            mediaPlayer.setDataSource(mFileName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // If setDataSource failed, prepare throws IllegalStateException from the idle player, and
        // the catch below shows the failure toast.
        try {

            mediaPlayer.prepare();


            mediaPlayer.start();
            Log.e("duration=", mediaPlayer.getDuration() + "");
            // The max is in milliseconds to match getCurrentPosition, so progress maps straight
            // onto the bar.
            seekbar.setMax(mediaPlayer.getDuration());
            // Starts the 100 ms progress loop.
            myHandler.postDelayed(UpdateSongTime, 100);


            Toast.makeText(activity, "Playing audio", Toast.LENGTH_LONG).show();
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
            Toast.makeText(activity, "could not be played.", Toast.LENGTH_LONG).show();

        }


    }

    /**
     * Re-posts itself every 100 ms while the player is playing. Once playback ends, or the player
     * is released and nulled, it stops rescheduling.
     */
    private Runnable UpdateSongTime = new Runnable() {
        public void run() {



            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                seekbar.setProgress(mediaPlayer.getCurrentPosition());
                myHandler.postDelayed(this, 100);
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.chat_audio) {
            // Position stored in populateView.
            int pos = (Integer) v.getTag();
            Chat chat = (Chat) getItem(pos);
            Log.e("Downloading", "click");
            String fileName = chat.getMessage().replace(API.AUDIO_MESSAGE, "");


            File file = resolveAudioFile(root, fileName);
            // An existing file plays at once; otherwise it is downloaded, and the next tap plays
            // it.
            if (file != null && file.exists()) {
                playAudio(file.getAbsolutePath(), v);
            } else {
                downloadAudio(v);
            }


        }
    }


    private void downloadAudio(final View v) {

        final CustomProgress progress = new CustomProgress(activity);


        // Recreated locally with the same path as the root field.
        File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pooligos");
        if (!root.exists()) {
            root.mkdirs();
        }

        Chat chat = (Chat) getItem(((Integer) v.getTag()));

        String fileName = chat.getMessage().replace(API.AUDIO_MESSAGE, "");


        // A name that escapes the folder stops here with a failure toast and no request.
        File file = resolveAudioFile(root, fileName);
        final ImageView chat_audio = (ImageView) v;
        if (file == null) {
            Common.showToast(activity, "Downloading Failed.");
            chat_audio.setImageResource(R.mipmap.download);
            return;
        }
        progress.showProgress("Downloading..");
        // The request URL is the whole message text, while the target file comes from the text
        // with the marker removed.
        Ion.with(activity)
                .load(chat.getMessage())
                .progress(new ProgressCallback() {
                    @Override
                    public void onProgress(long downloaded, long total) {
                        Log.e("progress", downloaded + " / " + total);
                    }
                })

                .write(file)
                .setCallback(new FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception e, File file) {

                        // Hidden on every outcome. Only a completed write that returns a file
                        // switches the icon to play.
                        progress.hideProgress();
                        if (e == null) {
                            if (file != null) {
                                Log.e("download completed", "true");
                                Common.showToast(activity, "Audio downloaded");
                                chat_audio.setImageResource(R.mipmap.play);

                            } else {
                                Common.showToast(activity, "Downloading Failed.");
                                chat_audio.setImageResource(R.mipmap.download);
                            }
                        } else {
                            e.printStackTrace();
                            Common.showToast(activity, "Downloading Failed.");
                            chat_audio.setImageResource(R.mipmap.download);
                        }
                    }
                });
    }

}
