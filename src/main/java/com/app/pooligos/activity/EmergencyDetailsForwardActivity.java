/*
 * Asks whether to forward emergency details and by which channel, then posts the choice to the
 * server. onCreate reads the user id from preferences and the ride id, ride type and pool id from
 * the launching intent. Each radio click sets option (1 SMS, 2 email, 3 both) and checks only the
 * tapped radio. Yes sends the request and No closes the screen. On success the user returns to
 * HomeActivity.
 */
package com.app.pooligos.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.app.pooligos.R;
import com.app.pooligos.utils.API;
import com.app.pooligos.utils.AppPrefs;
import com.app.pooligos.utils.Common;
import com.app.pooligos.utils.SpKey;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import org.json.JSONException;
import org.json.JSONObject;

public class EmergencyDetailsForwardActivity extends AppCompatActivity implements View.OnClickListener{

    private Button btnNo;
    private Button btnYes;
    private RadioButton radioBoth;
    private RadioButton radioEmail;
    private RadioButton radioSms;
    private RadioGroup radioGroup;
    private JsonObject jsonObject;
    AppPrefs pref;
    Intent intent;
    private Context ctx;
    /**
     * The default of 1 matches SMS, so tapping Yes without touching a radio sends sendTo "1".
     */
    private int option = 1;
    private String UID="", poolId="", rideId="", rideType="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_details_forward);
        ctx = this;
        pref = AppPrefs.getInstance(ctx);
        initViews();
        // Falls back to "" when no user id is stored, and that empty value is sent as userId.
        UID = pref.getData(SpKey.UID, "");
        Intent intent = getIntent();
        this.poolId = intent.getStringExtra("poolId");
        this.rideId = intent.getStringExtra("rideId");
        this.rideType = intent.getStringExtra("rideType");

    }

    private void initViews() {
        btnNo = (Button) findViewById(R.id.btnNo);
        btnYes = (Button) findViewById(R.id.btnYes);
        radioBoth = (RadioButton) findViewById(R.id.radioBoth);
        radioEmail = (RadioButton) findViewById(R.id.radioEmail);
        radioSms = (RadioButton) findViewById(R.id.radioSms);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        btnNo.setOnClickListener(this);
        btnYes.setOnClickListener(this);
        radioSms.setOnClickListener(this);
        radioEmail.setOnClickListener(this);
        radioBoth.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == btnYes.getId()){
            callForwardDetailsApi();
        }else if(v.getId() == btnNo.getId()){
            finish();
        }else if(v.getId() == R.id.radioSms){
            option = 1;
            radioEmail.setChecked(false);
            radioBoth.setChecked(false);
            radioSms.setChecked(true);
        }else if(v.getId() == R.id.radioEmail){
            option = 2;
            radioSms.setChecked(false);
            radioBoth.setChecked(false);
            radioEmail.setChecked(true);
        }else if(v.getId() == R.id.radioBoth){
            option = 3;
            radioEmail.setChecked(false);
            radioSms.setChecked(false);
            radioBoth.setChecked(true);
        }
    }

    /**
     * Posts userId, sendTo, rideId and rideType with a 60-second timeout. There is no connectivity
     * check here, so an offline attempt shows the progress and ends in the "Network Error" branch.
     * The request body is logged before sending.
     */
    private void callForwardDetailsApi(){
        jsonObject = new JsonObject();
        jsonObject.addProperty("userId", UID);
        jsonObject.addProperty("sendTo", ""+option);
        jsonObject.addProperty("rideId", rideId);
        jsonObject.addProperty("rideType", rideType);
        Log.e("Request", jsonObject.toString());
        Common.showProgress(ctx);
        AppPrefs.setStrictHostnameVerifier(this);
        Ion.with(this)
                .load(API.EmergencyDetailsForward)
                .setTimeout(60000)
                .setJsonObjectBody(jsonObject)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        Log.d("calllll", "callllll");
                        Common.hideProgress(ctx);
                        if (e == null) {
                            if (result != null && result != "") {
                                Log.e("json2", result);
                                try {
                                    JSONObject js = new JSONObject(result);
                                    // isSuccess is compared as text, so both a boolean true and
                                    // the string "true" count as success.
                                    if (js.get("isSuccess").toString().equalsIgnoreCase("true")) {
                                        Common.showToast(ctx, js.getString("message"));
                                        intent = new Intent(EmergencyDetailsForwardActivity.this, HomeActivity.class);
                                        // CLEAR_TOP with SINGLE_TOP finishes the activities above
                                        // an existing HomeActivity and reuses that instance rather
                                        // than stacking a new one.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        Common.showToast(ctx, js.getString("message"));
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                    Common.showToast(ctx, "Network Error");
                                }
                            }

                        } else {
                            e.printStackTrace();
                            Common.showToast(ctx, "Network Error");
                        }
                    }
                });
    }
}
