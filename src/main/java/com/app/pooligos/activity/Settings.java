/*
 * Lets the user switch notifications on or off, and posts each change to the server at once. The
 * switch listener records the new state in notify and calls sendNotificationSetting. That method
 * sends the user id with "1" or "0" as JSON to the notification_settings endpoint through Ion. A
 * progress indicator stays up until the reply arrives; the server's message then appears as a
 * Toast on success or a snackbar otherwise. The back arrow closes the screen.
 */
package com.app.pooligos.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.pooligos.R;
import com.app.pooligos.utils.API;
import com.app.pooligos.utils.AppPrefs;
import com.app.pooligos.utils.Common;
import com.app.pooligos.utils.SpKey;
import com.app.pooligos.utils.ToastUtil;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import org.json.JSONObject;

public class Settings extends AppCompatActivity implements View.OnClickListener {
    private SwitchCompat switchCompat;
    /**
     * Holds the switch's latest state; sendNotificationSetting reads it to pick the value sent, so
     * it must be set before that call.
     */
    private boolean notify = false;
    private AppPrefs prefs;
    private ImageView back;
    RelativeLayout parent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        switchCompat = (SwitchCompat) findViewById(R.id.notificationSwitch);
        parent=(RelativeLayout)findViewById(R.id.parent);
        back = (ImageView)findViewById(R.id.imgBack);
        prefs = AppPrefs.getInstance(this);
        // Both branches set notify and then post, so every change in either direction produces one
        // request carrying the new state.
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                {
                    notify =true;
                    sendNotificationSetting();
                }
                else
                {
                    notify =false;
                    sendNotificationSetting();
                }
            }
        });
        back.setOnClickListener(this);
    }

    private void sendNotificationSetting() {
        // Opened before the request and closed first in the callback, so it is dismissed whatever
        // the outcome.
        Common.showProgress(this);

        JsonObject jsonObject = new JsonObject();
        // The user id comes from preferences, with an empty string as the default when none is
        // stored.
        jsonObject.addProperty("userId", prefs.getData(SpKey.UID, ""));
        // The server gets a string flag: "1" means notifications on and "0" means off.
        if (notify)
        {
            jsonObject.addProperty("notification","1");

        }
        else
        {
            jsonObject.addProperty("notification","0");
        }
        Log.e("Notification Data ", jsonObject.toString());
        AppPrefs.setStrictHostnameVerifier(this);
        Ion.with(this)
                .load(API.BASEURL + "notification_settings")
                .setJsonObjectBody(jsonObject)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        Common.hideProgress(Settings.this);
                        // A reply counts only when there is a body and no exception; anything else
                        // shows "Network Error".
                        if (result != null && e == null) {
                            try {

                                JSONObject dataResult = new JSONObject(result);
                                // optBoolean gives false when "isSuccess" is missing, so such
                                // replies take the snackbar branch instead of throwing.
                                if (dataResult.optBoolean("isSuccess")) {
                                    Toast.makeText(Settings.this,dataResult.optString("message"),Toast.LENGTH_SHORT).show();
                                } else {
                                    ToastUtil.showShortSnackBar(parent, dataResult.optString("message"));
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                ToastUtil.showShortSnackBar(parent, "Network Error");
                            }
                        } else {
                            ToastUtil.showShortSnackBar(parent, "Network Error");
                        }
                    }
                });
    }

    @Override
    public void onClick(View v)
    {
        // Only the back arrow is registered with this listener, so it is the only case handled.
        switch (v.getId())
        {
            case R.id.imgBack:
                finish();
                break;
        }
    }
}
