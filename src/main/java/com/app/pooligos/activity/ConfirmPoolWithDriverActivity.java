/*
 * Asks the user to confirm a pool request for a ride picked on an earlier screen, which passes the
 * driver record, search id, search type, list position and vehicle flag as extras. Yes builds a
 * request body whose roles and ids depend on whether the search was for needing or having a ride.
 * It posts that body to the pool action API and, on success, returns RESULT_OK with the list
 * position and server message. No and back simply close the screen.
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
import android.widget.TextView;

import com.app.pooligos.R;
import com.app.pooligos.model.SearchDriverBean;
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

public class ConfirmPoolWithDriverActivity extends AppCompatActivity implements View.OnClickListener {

    private Button btnNo, btnYes;

    private ImageView imgBack, ImgHelp;
    private Context context;
    SearchDriverBean bean;
    AppPrefs pref;
    LinearLayout parent;
    private JSONObject pushObject;
    private String UID = "";
    private String pushData = "";
    /**
     * This stays -1 if the caller passed no position, and it is echoed back unchanged in the
     * result intent.
     */
    private int position = -1;
    private String sid = "";
    private String searchType = "";
    /**
     * Only read for the have-ride search, where it switches request() to action 2 and swaps the
     * owner and member roles.
     */
    private boolean isWithVehicle = false;
    TextView txtMsg;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_confirm_pool_with_driver);

        context = this;
        pref = AppPrefs.getInstance(context);

        initViews();

        pushData = getIntent().getStringExtra(SpKey.PushData);

        position = getIntent().getIntExtra("position", -1);

        sid = getIntent().getStringExtra("sid");
        searchType = getIntent().getStringExtra("searchType");
        // request() reads the user and ride ids from this record, so it must be present before Yes
        // is tapped.
        bean = (SearchDriverBean) getIntent().getSerializableExtra("bean");
        isWithVehicle = getIntent().getBooleanExtra("isWithVehicle", false);

    }

    private void initViews() {
        btnNo = (Button) findViewById(R.id.btnNo);
        btnYes = (Button) findViewById(R.id.btnYes);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        ImgHelp = (ImageView) findViewById(R.id.imgHelp);
        parent = (LinearLayout) findViewById(R.id.parent);
        txtMsg = (TextView) findViewById(R.id.txtMsg);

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
        if (v.getId() == btnYes.getId()) {
            request();
        } else if (v.getId() == btnNo.getId()) {
            finish();
        } else if (v.getId() == imgBack.getId()) {
            finish();
        } else if (v.getId() == ImgHelp.getId()) {
        }
    }


    //     sends the pool request for the selected ride

    private void request() {

        // A new progress indicator is created for each request and captured by the callback, so
        // the callback hides the same one it showed.
        final CustomProgress progress = new CustomProgress(context);
        JsonObject jsonObject = new JsonObject();
        // All values are sent as strings; the "" + forms turn ids into text. A searchType matching
        // neither branch sends only fromId, toId and needRideId.
        jsonObject.addProperty("fromId", "" + pref.getData(SpKey.UID, ""));
        jsonObject.addProperty("toId", "" + bean.getUserId());
        jsonObject.addProperty("needRideId", "");
        // For a need-ride search, the current user asks a driver for one seat, the driver is the
        // owner, and sid fills the need-ride member id.
        if (searchType.equalsIgnoreCase(SpKey.NeedRide)) {
            jsonObject.addProperty("action", "1");
            jsonObject.addProperty("fromType", "passenger");
            jsonObject.addProperty("toType", "driver");
            jsonObject.addProperty("noOfSeats", "1");
            jsonObject.addProperty("rideId", "" + bean.getRideId());
            jsonObject.addProperty("poolMemberNeedRideId", "" + sid);
            jsonObject.addProperty("poolMemberHaveRideId", "");
            jsonObject.addProperty("memberId", "" + pref.getData(SpKey.UID, ""));
            jsonObject.addProperty("ownerId", "" + bean.getUserId());

        } else if (searchType.equalsIgnoreCase(SpKey.HaveRide)) {

            // With a vehicle (action 2), the other user becomes the member and the current user
            // the owner, and the ride ids swap so that sid is the rideId. Without one (action 1),
            // the current user joins the other user's ride and sid fills the have-ride member id.
            if (isWithVehicle) {
                jsonObject.addProperty("action", "2");
                jsonObject.addProperty("memberId", "" + bean.getUserId());
                jsonObject.addProperty("ownerId", "" + pref.getData(SpKey.UID, ""));
                jsonObject.addProperty("fromType", "driver");
                jsonObject.addProperty("rideId", "" + sid);
                jsonObject.addProperty("poolMemberHaveRideId", "" + bean.getRideId());

            } else {

                jsonObject.addProperty("action", "1");
                jsonObject.addProperty("memberId", "" + pref.getData(SpKey.UID, ""));
                jsonObject.addProperty("ownerId", "" + bean.getUserId());
                jsonObject.addProperty("fromType", "driver");
                jsonObject.addProperty("rideId", "" + bean.getRideId());
                jsonObject.addProperty("poolMemberHaveRideId", "" + sid);
            }

            // These fields are shared by both have-ride cases; the seat count and need-ride id are
            // sent empty.
            jsonObject.addProperty("toType", "driver");
            jsonObject.addProperty("noOfSeats", "");
            jsonObject.addProperty("poolMemberNeedRideId", "");

        }


        // When offline, nothing is sent, the body built above is discarded, and a toast explains
        // why.
        if (Common.isInternetOn(context)) {
            progress.showProgress();

            AppPrefs.setStrictHostnameVerifier(context);
            Ion.with(this)
                    .load(API.poolAction)
                    .setJsonObjectBody(jsonObject)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String jsonString) {
                            Log.d("calllll", "callllll");
                            progress.hideProgress();
                            if (e == null) {
                                if (jsonString != null && jsonString != "") {
                                    Log.e("data=", "" + jsonString);

                                    try {

                                        JSONObject jsObj = new JSONObject(jsonString);

                                        // If the server refuses, the screen stays open and shows
                                        // the server's message in a snackbar, so the user can try
                                        // again or go back.
                                        if (jsObj.getBoolean("isSuccess")) {
                                            // The starting intent is reused as the result, so the
                                            // caller gets its original extras plus position and
                                            // msg.
                                            Intent intent = getIntent();
                                            intent.putExtra("position", position);
                                            intent.putExtra("msg", "" + jsObj.getString("message"));
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        } else
                                            ToastUtil.showShortSnackBar(parent, "" + jsObj.getString("message"));

                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                        // A response that cannot be parsed shows the same network
                                        // error as a transport failure, which is handled below.
                                        ToastUtil.showShortSnackBar(parent, "Network Error");
                                    }
                                }
                            } else {
                                // A transport failure keeps the screen open with a network error
                                // snackbar, just like a parse error.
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
