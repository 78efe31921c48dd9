/*
 * Shown once a profile is complete: tapping the invite button opens HomeActivity with the boolean
 * extra "inviteFrg" set to true. It then finishes itself, so pressing back from Home does not
 * return here.
 */
package com.app.pooligos.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.app.pooligos.R;
import com.google.gson.JsonObject;

public class ProfileFinishedActivity extends AppCompatActivity implements View.OnClickListener {

    private Button btnInvite;
    private Context ctx;
    private JsonObject jsonObject;
    private LinearLayout parent;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_finished);
        ctx = this;
        initViews();
        // The activity itself is the click listener, so onClick must tell views apart by id.
        btnInvite.setOnClickListener(this);
    }

    private void initViews() {
        btnInvite = (Button) findViewById(R.id.btnInvite);
        parent = (LinearLayout)findViewById(R.id.parent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Compares ids because the same listener could be attached to other views.
        if (v.getId() == btnInvite.getId()) {
            startActivity(new Intent(ProfileFinishedActivity.this, HomeActivity.class).putExtra("inviteFrg", true));
            // Finishing after startActivity removes this screen from the back stack.
            finish();
        }
    }
}
