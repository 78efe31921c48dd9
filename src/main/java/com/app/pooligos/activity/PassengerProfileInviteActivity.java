/*
 * Shows a searched passenger's profile and lets the current user send them a pool invite. onCreate
 * reads the SearchPassengerBean plus sid, searchType and position from the launching intent, then
 * getPassengerProfile posts the passenger's userId to the profile endpoint and
 * parseJsonAndSetValues fills the views from its "Result". The Invite button calls request unless
 * the bean is already marked invited. request builds a body whose shape depends on searchType,
 * posts it to the pool action endpoint, and on success returns the position and message with
 * RESULT_OK before closing.
 */
package com.app.pooligos.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.app.pooligos.R;
import com.app.pooligos.model.SearchPassengerBean;
import com.app.pooligos.utils.API;
import com.app.pooligos.utils.AppPrefs;
import com.app.pooligos.utils.Common;
import com.app.pooligos.utils.SpKey;
import com.app.pooligos.utils.ToastUtil;
import com.app.pooligos.views.CustomProgress;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import org.json.JSONException;
import org.json.JSONObject;

public class PassengerProfileInviteActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ImgHelp;
    private TextView
            txtTitle,txtInfo,txtHandicap,txtNationality,txtOccupation,txtPlaceOfWork;
    private ImageView imgBack, profilepic;

    /**
     * Searched passenger from the "bean" extra; it must be present, since onCreate dereferences it
     * at once.
     */
    SearchPassengerBean bean;
    private Context context;
    private String UID = "";
    private JSONObject pushObject;
    private String pushData = "";
    private int position=-1;
    private Button btnInvite;
    /**
     * Both come from intent extras; request places sid in needRideId or rideId according to
     * searchType.
     */
    private String sid="",searchType="";
 private RatingBar ratingBar;
    AppPrefs pref;
    LinearLayout parent;
    Intent intent;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passenger_profile_invite);
        context = this;
        pref =  AppPrefs.getInstance(context);
        initViews();
        pushData =getIntent().getStringExtra(SpKey.PushData);
        position = getIntent().getIntExtra("position",-1);
        sid = getIntent().getStringExtra("sid");
        searchType = getIntent().getStringExtra("searchType");
        bean = (SearchPassengerBean) getIntent().getSerializableExtra("bean");
        // isAlready equal to 1 relabels the button "Invited"; the button stays visible and
        // tappable, but onClick then skips request.
        if(bean.getIsAlready()==1){
            btnInvite.setText("Invited");

        }
        getPassengerProfile();
    }

    private void initViews() {
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtInfo = (TextView) findViewById(R.id.txtInfo);
        txtHandicap = (TextView) findViewById(R.id.txtHandicap);
        txtNationality = (TextView) findViewById(R.id.txtNationality);
        txtOccupation = (TextView) findViewById(R.id.txtOccupation);
        txtPlaceOfWork = (TextView) findViewById(R.id.txtPlaceOfWork);
        btnInvite = (Button) findViewById(R.id.btnInvite);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        ImgHelp = (ImageView) findViewById(R.id.imgHelp);
        profilepic = (ImageView) findViewById(R.id.profilepic);
        parent = (LinearLayout) findViewById(R.id.parent);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);

        imgBack.setOnClickListener(this);
        ImgHelp.setOnClickListener(this);
        btnInvite.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }



    @Override
    public void onClick(View v) {
        if (v.getId() == btnInvite.getId()) {
            // This guard is what keeps a second invite from being posted for a passenger already
            // invited.
            if(bean.getIsAlready()!=1){
            request();
            }
        } else if (v.getId() == imgBack.getId()) {
            finish();

        } else if (v.getId() == ImgHelp.getId()) {

        }
    }

    private void getPassengerProfile() {

        final CustomProgress progress = new CustomProgress(context);
        JsonObject jsonObject = new JsonObject();

        // The profile requested is the passenger's userId, with an empty rideId and isVehicle "0".
        jsonObject.addProperty("userId",""+bean.getUserId());
        jsonObject.addProperty("rideId","");
        jsonObject.addProperty("isVehicle","0");
        // When offline only a toast is shown and nothing is requested.
        if (Common.isInternetOn(context)) {

            progress.showProgress();
            AppPrefs.setStrictHostnameVerifier(context);
            // A call still pending after 60000 ms, that is 60 seconds, reaches the callback as an
            // exception.
            Ion.with(PassengerProfileInviteActivity.this)
                    .load(API.profileDetails)
                    .setTimeout(60000)
                    .setJsonObjectBody(jsonObject)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            Log.d("calllll", "callllll");
                            // Hidden before any branching so the dialog closes on every outcome.
                            progress.hideProgress();
                            if (e == null) {
                                // A null or empty body falls through with no message and no view
                                // update.
                                if (result != null && result != "") {
                                    Log.e("data=", "" + result);
                                    try {
                                        JSONObject jsObj = new JSONObject(result);
                                        // isSuccess true parses "Result", false shows the server's
                                        // message; malformed JSON or missing keys show "Network
                                        // Error".
                                        if (jsObj.getBoolean("isSuccess")) {
                                            parseJsonAndSetValues(jsObj.getJSONObject("Result"));
                                        } else {
                                            ToastUtil.showShortSnackBar(parent, "" + jsObj.getString("message"));

                                        }
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                        ToastUtil.showShortSnackBar(parent, "Network Error");

                                    }

                                }
                            } else {
                                ToastUtil.showShortSnackBar(parent, "Network Error");
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            Common.showToast(context, "No Internet Available");
        }
    }

    /**
     * A missing key throws at its getString, so views before it are updated and the remaining ones
     * keep the layout's defaults.
     */
    private void parseJsonAndSetValues(JSONObject result) {
        try
        {
            txtTitle.setText(Common.toTitleCase(result.getString("name")));
            txtHandicap.setText(""+ (result.getString("isHandicap").equalsIgnoreCase("1")?"Yes":"No"));
            // gender "0" gives F, "1" gives M, anything else gives T; for example age "25" with
            // gender "0" makes txtInfo end in ", 25, F".
            String gender="";
            if( result.getString("gender").equalsIgnoreCase("0")){
                gender="F";
            }
            else if( result.getString("gender").equalsIgnoreCase("1")){
                gender="M";
            }
            else gender="T";
            txtInfo.setText(Common.toTitleCase(result.getString("name"))+", "+ result.getString("age")+", "+ gender);
            txtNationality.setText(result.getString("nationality"));
            // An empty occupation is shown as "NA"; workPlace is shown as received.
            if(!result.getString("occupation").equals("")){
                txtOccupation.setText(result.getString("occupation"));
            }
            else {
                txtOccupation.setText("NA");
            }
            txtPlaceOfWork.setText(result.getString("workPlace"));



            Ion.with(profilepic)
                    .load(result.getString("profileImage"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the invite body: fromId and ownerId are the stored UID, toId and memberId are the
     * passenger's userId, and poolMemberNeedRideId is the passenger's rideId.
     */
    private void request() {

        final CustomProgress progress = new CustomProgress(context);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("fromId",""+pref.getData(SpKey.UID,""));
        jsonObject.addProperty("toId",""+bean.getUserId());
        // NeedRide puts sid in needRideId with rideId empty and fromType "passenger"; HaveRide
        // puts sid in rideId with needRideId empty and fromType "driver". Both send action "2",
        // and any other searchType sends only fromId and toId.
        if(searchType.equalsIgnoreCase(SpKey.NeedRide)) {
            jsonObject.addProperty("rideId", "");
            jsonObject.addProperty("action", "2");
            jsonObject.addProperty("fromType", "passenger");
            jsonObject.addProperty("toType", "passenger");
            jsonObject.addProperty("needRideId", ""+sid);
            jsonObject.addProperty("noOfSeats", "");
            jsonObject.addProperty("poolMemberNeedRideId", ""+bean.getRideId());
            jsonObject.addProperty("poolMemberHaveRideId", "");
            jsonObject.addProperty("memberId", ""+bean.getUserId());
            jsonObject.addProperty("ownerId", ""+pref.getData(SpKey.UID,""));
        }
        else if(searchType.equalsIgnoreCase(SpKey.HaveRide)) {
            jsonObject.addProperty("rideId", ""+sid);
            jsonObject.addProperty("action", "2");
            jsonObject.addProperty("fromType", "driver");
            jsonObject.addProperty("toType", "passenger");
            jsonObject.addProperty("needRideId", "");
            jsonObject.addProperty("noOfSeats","");
            jsonObject.addProperty("poolMemberNeedRideId", ""+bean.getRideId());
            jsonObject.addProperty("poolMemberHaveRideId", "");
            jsonObject.addProperty("memberId", ""+bean.getUserId());
            jsonObject.addProperty("ownerId", ""+pref.getData(SpKey.UID,""));

        }
        // Offline, a toast is shown and the invite is not sent.
        if (Common.isInternetOn(context)) {

            progress.showProgress();
            AppPrefs.setStrictHostnameVerifier(context);
            Ion.with(PassengerProfileInviteActivity.this)
                    .load(API.poolAction)
                    .setJsonObjectBody(jsonObject)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            Log.d("calllll", "callllll");
                            progress.hideProgress();
                            if (e == null) {
                                if (result != null && result != "") {
                                    Log.e("data=", "" + result);
                                    try {
                                        JSONObject jsObj = new JSONObject(result);
                                        if (jsObj.getBoolean("isSuccess")) {
                                            // On success the server message is shown, then
                                            // position and message go back with RESULT_OK and the
                                            // screen closes; on failure it stays open, so the user
                                            // can tap Invite again.
                                            ToastUtil.showShortSnackBar(parent, "" + jsObj.getString("message"));
                                            Intent intent=getIntent();
                                            intent.putExtra("position",position);
                                            intent.putExtra("msg",""+jsObj.getString("message"));
                                            setResult(RESULT_OK,intent);
                                            finish();
                                        } else {
                                            ToastUtil.showShortSnackBar(parent, "" + jsObj.getString("message"));

                                        }
                                    } catch (JSONException e1) {
                                        // A malformed body or a missing isSuccess or message key
                                        // is reported as "Network Error".
                                        e1.printStackTrace();
                                        ToastUtil.showShortSnackBar(parent, "Network Error");

                                    }

                                }
                            } else {
                                ToastUtil.showShortSnackBar(parent, "Network Error");
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            Common.showToast(context, "No Internet Available");
        }
    }

}
