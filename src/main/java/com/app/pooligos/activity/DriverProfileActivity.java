/*
 * Shows the profile of the user who sent a received pool invite and lets the current user accept
 * or reject it. onCreate reads the invite bean and list position from the launching intent, hides
 * the reply buttons when the invite's to-status is "1" or "2", then asks the server for profile
 * details and fills the views from a successful response. Tapping Yes or No posts a reply with
 * action 4 or 5. On success the activity hands the position, server message, result and action
 * back to its caller and finishes. Both requests share the bean, show a progress dialog and report
 * errors as snackbars on the parent layout.
 */
package com.app.pooligos.activity;

import android.app.AlertDialog;
import android.app.Dialog;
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
import com.app.pooligos.model.InviteReceivedBean;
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

public class DriverProfileActivity extends AppCompatActivity implements View.OnClickListener {
    private Context context;
    LinearLayout parent;
    private TextView txtVehicleMake, txtVehicleColor, txtFuelType, txtTitle, txtInfo, txtHandicap, txtNationality, txtOccupation, txtPlaceOfWork;
    private ImageView ImgHelp, imgBack, profilepic;
    AppPrefs pref;
    private String UID = "";
    private Dialog alertDialog;
    private AlertDialog.Builder alertDialogBuilder;
    private JSONObject pushObject;
    private String pushData = "";
    Intent intent;
    /**
     * List index of the invite, read from the intent with -1 as default and returned unchanged in
     * the reply result so the caller can find the row.
     */
    private int position = -1;
    private String sid = "";
    private RatingBar ratingBar;
    private Button btnYes, btnNo;
    private String searchType="";
    /**
     * Invite data from the launching intent; it supplies every id sent in both requests.
     */
    InviteReceivedBean  bean;
    private boolean isWithVehicle=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_profile);
        context = this;
        pref = AppPrefs.getInstance(context);
        // Views must be bound before the status check below, which hides btnNo and btnYes.
        initViews();
        position = getIntent().getIntExtra("position", -1);
        // The caller must put an InviteReceivedBean under "bean", because its getters are called
        // on it directly.
        bean =(InviteReceivedBean) getIntent().getSerializableExtra("bean");
        // Status "1" or "2" hides both reply buttons, so no reply can be sent; other values,
        // compared ignoring case, leave them visible.
        if (bean.getToStatus().equalsIgnoreCase("1")|| bean.getToStatus().equalsIgnoreCase("2")){
            btnNo.setVisibility(View.GONE);
            btnYes.setVisibility(View.GONE);
        }
        getDriverProfile();
    }

    private void initViews() {
        txtVehicleMake = (TextView) findViewById(R.id.txtVehicleMake);
        txtVehicleColor = (TextView) findViewById(R.id.txtVehicleColor);
        txtFuelType = (TextView) findViewById(R.id.txtFuelType);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtInfo = (TextView) findViewById(R.id.txtInfo);
        txtHandicap = (TextView) findViewById(R.id.txtHandicap);
        txtNationality = (TextView) findViewById(R.id.txtNationality);
        txtOccupation = (TextView) findViewById(R.id.txtOccupation);
        txtPlaceOfWork = (TextView) findViewById(R.id.txtPlaceOfWork);
        btnNo = (Button) findViewById(R.id.btnNo);
        btnYes = (Button) findViewById(R.id.btnYes);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        ImgHelp = (ImageView) findViewById(R.id.imgHelp);
        profilepic = (ImageView) findViewById(R.id.profilePic);
        parent = (LinearLayout) findViewById(R.id.parent);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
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
        // reply action 5 rejects the request, 4 accepts it
        if (v.getId() == btnNo.getId()) {
            sentReply(5);
        } else if (v.getId() == btnYes.getId()) {
            sentReply(4);
        } else if (v.getId() == imgBack.getId()) {
            finish();
        } else if (v.getId() == ImgHelp.getId()) {

        }
    }

    /**
     * Requests the sender's profile: userId is the bean's fromId, sent with rideId and isVehicle
     * "0", all as strings. For example, a fromId of 12 becomes "12" through the "" +
     * concatenation.
     */
    private void getDriverProfile() {
        final CustomProgress progress = new CustomProgress(context);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("userId", ""+bean.getFromId());
        jsonObject.addProperty("rideId", ""+bean.getRideId());
        jsonObject.addProperty("isVehicle", "0");

        // When offline only a toast is shown; no progress dialog appears and no request is made.
        if (Common.isInternetOn(context)) {
            progress.showProgress();
            AppPrefs.setStrictHostnameVerifier(context);
            // Posts the JSON body to the profile endpoint with a 60 000 ms timeout and reads the
            // reply as a raw string.
            Ion.with(this).load(API.profileDetails)
                    .setTimeout(60 * 1000)
                    .setJsonObjectBody(jsonObject)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            Log.d("calllll", "callllll");
                            // The progress dialog is hidden before any branch, so it closes on
                            // success, on a server-side failure and on a network error alike.
                            progress.hideProgress();
                            if (e == null) {
                                // A null or empty body is ignored: no views change and no message
                                // is shown.
                                if (result != null && !result.equals("")) {
                                    Log.e("data=", "" + result);
                                    JSONObject jsObj = null;
                                    try {
                                        jsObj = new JSONObject(result);
                                        // Only "isSuccess" true leads to parsing "Result";
                                        // otherwise the server's "message" is shown. A missing key
                                        // or malformed JSON throws JSONException, which is
                                        // reported as "Network Error".
                                        if (jsObj.getBoolean("isSuccess")) {
                                            parseJsonAndSetValues(jsObj.getJSONObject("Result"));

                                        } else {
                                            ToastUtil.showShortSnackBar(parent, "" + jsObj.getString("message"));
                                        }
                                    } catch (JSONException jsonException) {
                                        jsonException.printStackTrace();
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
     * All fields are read inside one try. A missing key stops at that point: views already set
     * keep their new text and the rest keep their old text. For example, with no "ride" object,
     * name, info, nationality, occupation and workplace are filled but the vehicle fields and
     * picture are not.
     */
    private void parseJsonAndSetValues(JSONObject result) {
        try {
            txtTitle.setText(Common.toTitleCase(result.getString("name")));
            // "1" shows Yes; any other value shows No.
            txtHandicap.setText("" + (result.getString("isHandicap").equalsIgnoreCase("1") ? "Yes" : "No"));
            // Gender code "0" maps to F, "1" to M, and "2" or any other value to T.
            String gender = "T";
            if (result.getString("gender").equalsIgnoreCase("0"))
                gender = "F";
            else if (result.getString("gender").equalsIgnoreCase("1"))
                gender = "M";
            else if (result.getString("gender").equalsIgnoreCase("2"))
                gender = "T";

            // Builds "<name>, <age>, <letter>", with the name passed through Common.toTitleCase.
            // For example, age "30" and gender "1" end in ", 30, M".
            txtInfo.setText("" + Common.toTitleCase(result.getString("name")) + ", " + result.getString("age") + ", " + gender);
            txtNationality.setText(result.getString("nationality"));
            // An empty occupation string is shown as "NA".
            if (!result.getString("occupation").equals(""))
                txtOccupation.setText(result.getString("occupation"));
            else
                txtOccupation.setText("NA");

            txtPlaceOfWork.setText(result.getString("workPlace"));

            // Vehicle make, colour and fuel type come from the nested "ride" object.
            txtVehicleMake.setText(result.getJSONObject("ride").getString("make"));
            txtVehicleColor.setText(result.getJSONObject("ride").getString("color"));
            txtFuelType.setText(result.getJSONObject("ride").getString("fuelType"));

            // Ion loads the image from the "profileImage" value into the profile ImageView.
            Ion.with(profilepic).load(result.getString("profileImage"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the reply for this invite: action 4 accepts and 5 rejects. All bean ids are sent as
     * strings, and actionBy is fixed to "to".
     */
    private void sentReply(final int action) {
        final CustomProgress progress = new CustomProgress(context);
        JsonObject jsonObject = new JsonObject();


        jsonObject.addProperty("action", "" + action);
        jsonObject.addProperty("poolId", "" + bean.getPoolId());
        jsonObject.addProperty("fromId", "" + bean.getFromId());
        jsonObject.addProperty("toId", "" + bean.getToId());
        jsonObject.addProperty("poolRequestId", "" + bean.getPoolRequestId());
        jsonObject.addProperty("actionBy", "to");
        jsonObject.addProperty("requestType", "" + bean.getRequestType());
        jsonObject.addProperty("membersDecisionId", "" + bean.getMembersDecisionId());
        // isMember is "0" when the invite's toId matches the stored UID, ignoring case, and "1"
        // otherwise. When no UID is stored, the empty default is compared instead.
        if (bean.getToId().equalsIgnoreCase(pref.getData(SpKey.UID, ""))){
            jsonObject.addProperty("isMember", "0");
        }else jsonObject.addProperty("isMember", "1");

        if (Common.isInternetOn(context)) {
            progress.showProgress();
            AppPrefs.setStrictHostnameVerifier(context);
            // Unlike the profile request, no timeout is set here, so Ion's default applies.
            Ion.with(this).load(API.poolReply)
                    .setJsonObjectBody(jsonObject)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            Log.d("calllll", "callllll");
                            progress.hideProgress();
                            if (e == null) {
                                if (result != null && !result.equals("")) {
                                    Log.e("data=", "" + result);
                                    JSONObject jsObj = null;
                                    try {
                                        jsObj = new JSONObject(result);
                                        if (jsObj.getBoolean("isSuccess")) {
                                            // The launching intent is reused as the result data,
                                            // so its original extras go back to the caller along
                                            // with the new position, msg, Result and action.
                                            Intent intent = getIntent();
                                            intent.putExtra("position", position);
                                            intent.putExtra("msg", "" + jsObj.getString("message"));
                                            intent.putExtra("Result", "" + jsObj.getString("Result"));
                                            intent.putExtra("action", action);
                                            // Only an accept sets the isNewAdded preference to
                                            // true; a reject leaves it unchanged.
                                            if (action == 4)
                                                pref.putData(SpKey.isNewAdded, true);
                                            // The screen returns RESULT_OK and closes only on
                                            // success. On failure it stays open with the buttons
                                            // visible, so the user can reply again.
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        } else {
                                            ToastUtil.showShortSnackBar(parent, "" + jsObj.getString("message"));
                                        }
                                    } catch (JSONException jsonException) {
                                        jsonException.printStackTrace();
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
            // When offline the reply is not sent and the activity stays open.
            Common.showToast(context, "No Internet Available");
        }
    }
}
