/*
 * Shows a screen whose floating action button opens a dialog for choosing auto or cab; choosing
 * anything but auto opens MOTActivity. A second dialog shows an elapsed-time counter driven by a
 * java.util.Timer, and each tick is posted to the UI thread before the shared counters change.
 * Both dialogs assign the single alertDialog field, and their buttons dismiss whatever that field
 * holds when clicked, which is the most recently created dialog.
 */
package com.app.pooligos.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.app.pooligos.R;

import java.util.Timer;
import java.util.TimerTask;

public class TempActivity extends AppCompatActivity {

    private Dialog alertDialog;
    private AlertDialog.Builder alertDialogBuilder;
    /**
     * Set by the Done button to whether the auto option was checked.
     */
    private boolean isAuto;
    private CountDownTimer t;
    private int cnt=0;
    /**
     * Elapsed-time counters shared by startTimer's ticks; startTimer resets them to zero.
     */
    private int hour=0;
    private int minute=0;
    private int seconds=0;
    /**
     * Null until startTimer runs and set back to null by stopTimer.
     */
    Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseMOTDialog();
            }
        });
    }

    /**
     * Builds a new dialog on every button press, so the radio state does not carry over from one
     * opening to the next.
     */
    private void chooseMOTDialog()
    {
        View promptsView = LayoutInflater.from(this).inflate(R.layout.popup_choose_mot, null);
        alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);

        final RadioButton rbAuto = (RadioButton) promptsView.findViewById(R.id.rbAuto);
        final RadioButton button = (RadioButton)promptsView.findViewById(R.id.rbCab);
        TextView tvDone = (TextView) promptsView.findViewById(R.id.tvDone);
        TextView tvCancel = (TextView)promptsView.findViewById(R.id.tvCancel);

        TextView view1=(TextView)promptsView.findViewById(R.id.popup_title);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any state other than auto checked, including neither option checked, counts as
                // cab and opens MOTActivity.
                if (rbAuto.isChecked())
                {
                    isAuto=true;
                }
                else
                {
                    isAuto=false;
                    Intent intent = new Intent(TempActivity.this,MOTActivity.class);

                    startActivity(intent);
                }
                alertDialog.dismiss();
            }
        });

        // The click handlers read alertDialog when clicked, so it has to be assigned before show
        // makes the buttons usable.
        alertDialog =  alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    private void showAudioRecordDialog()
    {
        View promptsView = LayoutInflater.from(this).inflate(R.layout.popup_record_audio, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);

        TextView tvStop = (TextView) promptsView.findViewById(R.id.tvStop);
        TextView tvCancel = (TextView)promptsView.findViewById(R.id.tvCancel);
        TextView view1=(TextView)promptsView.findViewById(R.id.popup_title);
         final TextView txtTime=(TextView)promptsView.findViewById(R.id.txtTime);


        tvStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

        alertDialog =  alertDialogBuilder.create();
        // Not cancelable, so only Stop or Cancel can close this dialog.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();

        startTimer(txtTime);
    }

    private void startTimer(final TextView txtTime) {
        seconds=0;
        minute=0;
        hour=0;
        // Daemon timer named "Audio": it cannot keep the JVM alive and runs its tasks on its own
        // background thread.
        timer = new Timer("Audio", true);
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Update the elapsed time on the UI thread
                txtTime.post(new Runnable() {
                    @Override
                    public void run() {


                        seconds++;
                        // Carries overflow: seconds 59 becomes 60, then resets to 0 and adds a
                        // minute; minute 60 resets to 0 and adds an hour.
                        if (seconds==60)
                        {
                            seconds=0;
                            minute++;

                        }

                        if (minute == 60) {
                            minute = 0;
                            hour++;

                        }


                        // Pads each part below 10 with a leading zero; after 3725 ticks it shows
                        // "01 : 02 : 05", and hours above 99 take three digits.
                        txtTime.setText("" + (hour>9?hour:"0"+hour) + " : " + (minute>9?minute:"0"+minute) + " : " + (seconds>9?seconds:"0"+seconds));
                    }
                });

            }
        }, 100, 1000);
    }

    private void stopTimer()
    {
        // Throws if no timer has been started since the last stop, because timer is then null.
        timer.cancel();
        timer=null;
    }
}
