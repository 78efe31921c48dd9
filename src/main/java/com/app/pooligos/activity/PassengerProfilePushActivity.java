/*
 * Shows the passenger profile layout for a push notification without loading any data into it.
 * onCreate inflates activity_passenger_profile_push and binds the views. onClick routes taps: Yes,
 * No and help each open EmergencyDetailsForwardActivity and close this screen, while back just
 * closes it.
 */
package com.app.pooligos.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.app.pooligos.R;
import com.app.pooligos.utils.AppPrefs;
import com.google.gson.JsonObject;

public class PassengerProfilePushActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ImgHelp;
    private TextView
            txtInfo,txtHandicap,txtNationality,txtOccupation,txtPlaceOfWork,txtStatus, title;
    private ImageView imgBack, profilepic;

    /**
     * Holds this activity as the Context for the AppPrefs lookup.
     */
    private Context ctx;
    private String UID = "";
    private JsonObject jsonObject;
    private Button btnNo, btnYes;
    private RatingBar ratingBar;
    AppPrefs pref;
    private LinearLayout parent;
    Intent intent;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passenger_profile_push);
        ctx = this;
        pref =  AppPrefs.getInstance(ctx);

        initViews();
    }

    private void initViews() {
        txtInfo = (TextView) findViewById(R.id.txtInfo);
        txtStatus = (TextView) findViewById(R.id.txtStatus);
        txtHandicap = (TextView) findViewById(R.id.txtHandicap);
        txtNationality = (TextView) findViewById(R.id.txtNationality);
        txtPlaceOfWork = (TextView) findViewById(R.id.txtPlaceOfWork);
        txtOccupation = (TextView) findViewById(R.id.txtOccupation);
        title = (TextView) findViewById(R.id.txtTitle);
        btnNo = (Button) findViewById(R.id.btnNo);
        btnYes = (Button) findViewById(R.id.btnYes);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        ImgHelp = (ImageView) findViewById(R.id.imgHelp);
        profilepic = (ImageView) findViewById(R.id.profilepic);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        parent = (LinearLayout) findViewById(R.id.parent);

        // The four click targets must exist in the layout, since listeners are set on the found
        // views with no null check.
        imgBack.setOnClickListener(this);
        ImgHelp.setOnClickListener(this);
        btnNo.setOnClickListener(this);
        btnYes.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }



    @Override
    public void onClick(View v) {
        // Yes and No start the same screen with an intent that has no extras, so that screen
        // cannot tell from it which button was pressed.
        if (v.getId() == btnYes.getId()) {
            intent =new Intent(PassengerProfilePushActivity.this,EmergencyDetailsForwardActivity.class);
            startActivity(intent);
            // finish removes this screen, so going back from EmergencyDetailsForwardActivity does
            // not return here.
            finish();
        } else if (v.getId() == btnNo.getId()) {
            intent =new Intent(PassengerProfilePushActivity.this,EmergencyDetailsForwardActivity.class);
            startActivity(intent);
            finish();

        } else if (v.getId() == imgBack.getId()) {
            finish();

        } else if (v.getId() == ImgHelp.getId()) {
            intent =new Intent(PassengerProfilePushActivity.this,EmergencyDetailsForwardActivity.class);
            startActivity(intent);
            finish();
        }
    }




}
