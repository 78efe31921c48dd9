/*
 * Shows the signed-in user's notifications. getAllNotifications posts the stored user id, rebuilds
 * notificationList from the Result array, and shows either the list or the no-data layout. The
 * adapter is created on the first non-empty load. Later loads only notify it, because the same
 * list object is cleared and refilled in place. Network and parse failures show an indefinite
 * snackbar whose retry action runs the same request again. The help icon opens the Webview screen
 * with type 4.
 */
package com.app.pooligos.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.app.pooligos.R;
import com.app.pooligos.adapter.NotificationAdapter;
import com.app.pooligos.model.NotificationBean;
import com.app.pooligos.utils.API;
import com.app.pooligos.utils.AppPrefs;
import com.app.pooligos.utils.Common;
import com.app.pooligos.utils.SpKey;
import com.app.pooligos.views.CustomProgress;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends Activity {
    ListView listview;
    ImageView imgBack, imgHelp;
    LinearLayout parent;
    int count = 0;
    NotificationAdapter messageAdapter;
    AppPrefs prefs;
    private JsonObject jsonObject;
    ArrayList<NotificationBean> notificationList;
    LinearLayout layoutNoDataFound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        imgHelp = findViewById(R.id.imgHelp);
        prefs = AppPrefs.getInstance(this);
        initView();
        // initView must run first so that notificationList, listview and parent exist before the
        // request's callback uses them.
        getAllNotifications();
        imgHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent helpIntent = new Intent(NotificationActivity.this, Webview.class);
                helpIntent.putExtra("type", "4");
                startActivity(helpIntent);
            }
        });
    }

    /**
     * The snackbar stays until it is dismissed or replaced. Its retry action calls
     * getAllNotifications again, which builds a new progress indicator and a new request body.
     */
    private void reload(String msg) {
        Snackbar snackbar = Snackbar
                .make(parent, "" + msg, Snackbar.LENGTH_INDEFINITE)
                .setAction("retry", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getAllNotifications();
                    }
                });

        snackbar.show();

        // Changing action text color
        snackbar.setActionTextColor(Color.YELLOW);


    }


    private void initView() {
        // The list is created once here and reused by every load, so an adapter built on it keeps
        // seeing the refreshed contents.
        notificationList = new ArrayList<>();
        listview = findViewById(R.id.listview);
        imgBack = findViewById(R.id.imgBack);
        parent = findViewById(R.id.parent);
        layoutNoDataFound = findViewById(R.id.layoutNoDataFound);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    private void getAllNotifications() {
        final CustomProgress progress = new CustomProgress(this);
        jsonObject = new JsonObject();

        jsonObject.addProperty("userId", prefs.getData(SpKey.UID, ""));
        if (Common.isInternetOn(this)) {
            progress.showProgress();
            Ion.with(this)
                    .load(API.GetNotificationList)
                    .setJsonObjectBody(jsonObject)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String jsonString) {
                            Log.d("calllll", "callllll");
                            progress.hideProgress();
                            if (e == null) {
                                if (jsonString != null && !jsonString.equals("")) {
                                    Log.e("data=", "" + jsonString);
                                    JSONObject jsObj;
                                    try {
                                        jsObj = new JSONObject(jsonString);

                                        if (jsObj.getBoolean("isSuccess")) {
                                            // The list is cleared before the loop, so a reload
                                            // replaces items instead of appending them. Each item
                                            // must carry all nine keys. getString and getLong
                                            // throw when a key is missing, which sends the whole
                                            // load to the retry snackbar.
                                            notificationList.clear();
                                            JSONArray result = jsObj.getJSONArray("Result");
                                            for (int i = 0; i < result.length(); i++) {
                                                JSONObject obj = result.getJSONObject(i);

                                                notificationList.add(new NotificationBean(obj.getString("source"), obj.getString("destination"), obj.getString("name"), obj.getString("profileImage"),
                                                        obj.getString("rideDate"), obj.getString("rideTime"), obj.getString("message"), obj.getString("type"), obj.getLong("notification_created")));
                                            }
                                            // An empty Result array leaves the size at 0, hides
                                            // the list and shows the no-data layout. An existing
                                            // adapter is not notified in that case.
                                            if (notificationList.size() > 0) {
                                                if (messageAdapter != null) {
                                                    messageAdapter.notifyDataSetChanged();
                                                } else {
                                                    messageAdapter = new NotificationAdapter(NotificationActivity.this, notificationList);
                                                    listview.setAdapter(messageAdapter);
                                                }
                                                listview.setVisibility(View.VISIBLE);
                                                layoutNoDataFound.setVisibility(View.GONE);
                                            } else {
                                                listview.setVisibility(View.GONE);
                                                layoutNoDataFound.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            // A reply with isSuccess false is displayed the same
                                            // way as an empty list, with no error message.
                                            listview.setVisibility(View.GONE);
                                            layoutNoDataFound.setVisibility(View.VISIBLE);
                                        }
                                    } catch (JSONException jsonException) {
                                        jsonException.printStackTrace();
                                        reload("Network Error");
                                    }
                                }
                            } else {
                                // Only transport errors and parse errors offer a retry. A null or
                                // empty body leaves the screen as it was.
                                reload("Network Error");
                                e.printStackTrace();
                            }
                        }
                    });

            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }
            });
        } else {
            // When offline, only a short toast appears and no retry action is offered.
            Common.showToast(this, "No Internet Available");
        }


    }
}
