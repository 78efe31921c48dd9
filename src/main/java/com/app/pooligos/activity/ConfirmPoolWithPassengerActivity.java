/*
 * Shows a yes/no prompt about pooling with one passenger from a search result and, on yes, posts a
 * pool action to the server. onCreate stores the list position, the search id, the search type and
 * the chosen passenger bean from the launching intent. request then builds the JSON body from
 * these values and the signed-in user id kept in AppPrefs. On a successful reply the launching
 * intent goes back to the caller with the position and the server message attached. No and back
 * close the screen without setting a result, and a failed reply keeps it open with a message.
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

public class ConfirmPoolWithPassengerActivity extends AppCompatActivity implements View.OnClickListener {
    private Context context;
    private Button btnNo, btnYes;
    AppPrefs pref;
    private ImageView imgBack,ImgHelp;
    private String UID = "";
    private String pushData = "";

    private JSONObject pushObject;
    LinearLayout parent;
    /**
     * Passenger picked by the caller; its user id becomes toId and memberId, and its ride id
     * becomes poolMemberNeedRideId.
     */
    SearchPassengerBean bean=null;
    /**
     * Index of the passenger in the caller's list, or -1 when the extra is absent; it is only
     * echoed back in the result intent.
     */
    private int position=-1;
    /**
     * Id of the user's own search; request sends it as needRideId or as rideId, depending on
     * searchType.
     */
    private String sid="";
    private String searchType="";
    Intent intent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_pool_with_passenger);
        context = this;
        pref= AppPrefs.getInstance(context);
        initViews();
        // The push payload is never parsed here, so pushObject stays null.
        pushData = getIntent().getStringExtra(SpKey.PushData);
        position=getIntent().getIntExtra("position",-1);
        sid=getIntent().getStringExtra("sid");
        searchType=getIntent().getStringExtra("searchType");
        bean=(SearchPassengerBean)getIntent().getSerializableExtra("bean");
    }

    /**
     * getting id from xml
     */
    private void initViews() {
        btnNo = (Button) findViewById(R.id.btnNo);
        btnYes = (Button) findViewById(R.id.btnYes);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        ImgHelp = (ImageView) findViewById(R.id.imgHelp);
        parent = (LinearLayout)findViewById(R.id.parent);
        // All four views share this activity as their listener, and onClick tells them apart by
        // view id.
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
    public void onClick(View view) {
        // Yes sends the request and leaves closing to its callback, while No and back finish at
        // once.
        if (view.getId() == btnYes.getId()) {
            request();
        } else if (view.getId()==btnNo.getId()) {
            finish();
        } else if (view.getId() == imgBack.getId()) {
            finish();;
        } else if (view.getId() == ImgHelp.getId()) {
        }
    }

    private void request(){
        // The dialog is created here but shown only after the connectivity check passes, and the
        // callback hides it before doing anything else.
        final CustomProgress progress=new CustomProgress(context);
        JsonObject jsonObject = new JsonObject();
        // The signed-in user is always the sender: fromId here and ownerId in both branches come
        // from the same stored UID.
        jsonObject.addProperty("fromId", ""+pref.getData(SpKey.UID,""));
        jsonObject.addProperty("toId", bean.getUserId()+"");

        // The two search types differ only in rideId, needRideId and fromType. For NeedRide the
        // search id goes in needRideId and the sender is a passenger; for HaveRide it goes in
        // rideId and the sender is the driver. Any other type sends only fromId and toId.
        if (this.searchType.equalsIgnoreCase(SpKey.NeedRide)){
            jsonObject.addProperty("rideId", "");
            jsonObject.addProperty("action", "2");
            jsonObject.addProperty("fromType", "passenger");
            jsonObject.addProperty("toType", "passenger");
            jsonObject.addProperty("needRideId", sid+"");
            // noOfSeats and poolMemberHaveRideId are sent as empty strings for both search types
            // rather than left out.
            jsonObject.addProperty("noOfSeats", "");
            jsonObject.addProperty("poolMemberNeedRideId", bean.getRideId()+"");
            jsonObject.addProperty("poolMemberHaveRideId", "");

            jsonObject.addProperty("memberId", bean.getUserId()+"");
            jsonObject.addProperty("ownerId", pref.getData(SpKey.UID,"")+"");

        }else if (this.searchType.equalsIgnoreCase(SpKey.HaveRide)){
            jsonObject.addProperty("rideId", sid+"");
            jsonObject.addProperty("action", "2");
            jsonObject.addProperty("fromType", "driver");
            jsonObject.addProperty("toType", "passenger");
            jsonObject.addProperty("needRideId", "");
            jsonObject.addProperty("noOfSeats", "");
            jsonObject.addProperty("poolMemberNeedRideId", bean.getRideId()+"");
            jsonObject.addProperty("poolMemberHaveRideId", "");

            jsonObject.addProperty("memberId", bean.getUserId()+"");
            jsonObject.addProperty("ownerId", pref.getData(SpKey.UID,"")+"");

        }
        // Without connectivity nothing is sent and the progress dialog never appears.
        if (Common.isInternetOn(context)) {
            progress.showProgress();
            Ion.with(this)
                    .load(API.poolAction)
                    .setJsonObjectBody(jsonObject).asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result2) {
                            Log.d("calllll", "callllll");
                            progress.hideProgress();
                            // A null body with no error only hides the progress, and no message is
                            // shown.
                            if (e == null) {
                                if (result2 != null && result2 != "") {
                                    Log.e("data=", "" + result2);
                                    try {
                                        JSONObject jsObj = new JSONObject(result2);
                                        // A missing isSuccess key, or a value that is neither a
                                        // boolean nor the text true or false, throws and ends in
                                        // the Network Error snackbar.
                                        if (jsObj.getBoolean("isSuccess")) {
                                            ToastUtil.showShortSnackBar(parent, "" + jsObj.getString("message"));

                                            // The launching intent is reused as the result, so the
                                            // caller gets back its own extras plus position and
                                            // msg.
                                            Intent intent=getIntent();
                                            intent.putExtra("position",position);
                                            intent.putExtra("msg","" + jsObj.getString("message"));
                                            setResult(RESULT_OK,intent);

                                            finish();

                                        } else {
                                            ToastUtil.showShortSnackBar(parent, "" + jsObj.getString("message"));
                                        }
                                    } catch (JSONException ex) {
                                        ex.printStackTrace();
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
