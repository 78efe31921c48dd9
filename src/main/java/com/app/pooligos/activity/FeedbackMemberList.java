/*
 * Lists the other people in a pool so the user can rate each one, handing each rating to
 * RatingActivity. onCreate reads poolId and isOwner from the intent, builds the adapter over
 * poolMemberBeanHaveRideArrayList and, when online, calls getMembersList. That method's callback
 * fills the same list from the server's owner and members entries, leaves out the signed-in user,
 * then attaches the adapter. Tapping a row starts RatingActivity with request code 33.
 * onActivityResult marks that row as rated and bumps countRating, which decides whether the next
 * rating is flagged as the last one.
 */
package com.app.pooligos.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.pooligos.R;
import com.app.pooligos.adapter.RatingMembersListAdapter;
import com.app.pooligos.callbacks.OnCustomClickListener;
import com.app.pooligos.model.PoolMemberBean;
import com.app.pooligos.model.PoolOwnerBean;
import com.app.pooligos.model.RideBean;
import com.app.pooligos.utils.API;
import com.app.pooligos.utils.AppPrefs;
import com.app.pooligos.utils.Common;
import com.app.pooligos.utils.SpKey;
import com.app.pooligos.utils.ToastUtil;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackMemberList extends AppCompatActivity implements OnCustomClickListener {
    /**
     * Counts ratings confirmed through onActivityResult on this screen; it is compared with the
     * list size to tell RatingActivity whether the rating it opens is the last one left.
     */
    public int countRating = 0;
    ListView feedbackListMembers;
    private RelativeLayout parent;
    PoolOwnerBean ownerBean;
    /**
     * poolMemberBeanHaveRideArrayList is the list this screen fills; it backs the adapter and is
     * indexed by the row positions that the click and result handlers receive.
     */
    ArrayList<PoolMemberBean> poolMemberBeanHaveRideArrayList, poolMemberBeanNeedRideArrayList;
    boolean isOwner;
    RideBean rideBean;
    private ArrayList<RideBean> needRideList, haveRideList;
    public ArrayList<PoolMemberBean> poolMemberBeanArrayList;
    PoolMemberBean memberBean;
    RatingBar ratingBar;
    RatingMembersListAdapter poolMembersPopupListAdapter;
    private AppPrefs pref;
    private String poolId = "";

    @Override
    public void onBackPressed() {
        // Back does not simply finish: the dialog either leaves to HomeActivity or, on Cancel,
        // just closes and keeps the user here.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Leave page");
        alertDialog.setMessage("Do you want to leave this Page ?");
        alertDialog.setPositiveButton("Home", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(FeedbackMemberList.this, HomeActivity.class));
                // finishAffinity closes this activity and the ones below it in the same task, so
                // pressing back from Home does not return to this flow.
                finishAffinity();
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_memberlist);
        feedbackListMembers = (ListView) findViewById(R.id.memberListFeedback);
        parent = (RelativeLayout) findViewById(R.id.activity_feedback_memberlist);

        // getStringExtra gives null when the extra is absent; the value is used as given in the
        // request and passed on to the adapter and to RatingActivity.
        poolId = getIntent().getStringExtra("poolId");
        // A missing extra counts as not the owner.
        isOwner = getIntent().getBooleanExtra("isOwner", false);
        pref = AppPrefs.getInstance(this);

        // The list must exist before the adapter below and the request callback use it.
        poolMemberBeanHaveRideArrayList = new ArrayList<>();

        // When offline, only a toast shows and no request is made, so the list stays empty and the
        // ListView never gets the adapter.
        if(Common.isInternetOn(this)) {
            getMembersList();
        } else {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
        }

        // This activity is passed as the adapter's click listener, so row taps arrive in
        // onClickListener together with the row position.
        poolMembersPopupListAdapter = new RatingMembersListAdapter(this, poolMemberBeanHaveRideArrayList, this, false, poolId);


    }

    @Override
    public void onClickListener(View v, int position) {

        // Only taps on a row's parentLay view are handled; a row already marked as rated shows a
        // toast instead of opening the form again.
        if (v.getId() == R.id.parentLay) {
            if (!poolMemberBeanHaveRideArrayList.get(position).isFeedbackSubmitted()) {
                Intent ratingIntent = new Intent(this, RatingActivity.class);
                ratingIntent.putExtra("passenger", poolMemberBeanHaveRideArrayList.get(position));
                ratingIntent.putExtra("owner", ownerBean);
                ratingIntent.putExtra("isOwner", isOwner);
                ratingIntent.putExtra("poolId", poolId);
                ratingIntent.putExtra("pos", position);
                // serverHit is true only when countRating equals the list size minus one. For
                // example, with 3 members and countRating 2, 2 == 3 - 1, so the flag is true; with
                // countRating 1 it is false.
                ratingIntent.putExtra("serverHit", (countRating == poolMemberBeanHaveRideArrayList.size() - 1));
                // Request code 33 ties the answer back to the check in onActivityResult.
                startActivityForResult(ratingIntent, 33);
            } else {
                Common.showToast(this, "You have already submitted the rating of this Member");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A canceled result, another request code or a null intent changes nothing, so the row
        // stays unrated and countRating is unchanged.
        if (requestCode == 33 && resultCode == RESULT_OK && data != null) {
            try {
                ToastUtil.showShortSnackBar(findViewById(android.R.id.content), data.getStringExtra("msg"));

                // pos is read as a string extra and parsed back to an index. A missing or
                // non-numeric value throws before the increment, so the flag and countRating stay
                // unchanged, although the snackbar has already shown.
                poolMemberBeanHaveRideArrayList.get(Integer.parseInt(data.getStringExtra("pos"))).setFeedbackSubmitted(true);
                countRating++;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the poolId and, on an isSuccess reply, rebuilds the list: first the owner, unless the
     * owner is the current user, then each member who is not the current user. It is called from
     * onCreate and from the retry action in reload.
     */
    private void getMembersList() {
        Common.showProgress(this);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("poolId", poolId);

        Log.e("getPoolMembers", jsonObject.toString());
        Ion.with(this)
                .load(API.getPoolmembers)
                .setJsonObjectBody(jsonObject)
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                Common.hideProgress(FeedbackMemberList.this);
                // A transport error or a null body ends here with no message and no retry offer;
                // only failures while parsing reach reload.
                if (result != null && e == null) {
                    try {
                        Log.e("result getPoolMembers", result);

                        try {
                            JSONObject jsObj = new JSONObject(result);
                            // getBoolean throws when isSuccess is missing, which leads to reload;
                            // a false value leaves both the list and the ListView as they were.
                            boolean isSuccess = jsObj.getBoolean("isSuccess");
                            if (isSuccess) {
                                // Clearing first means a retry rebuilds the list instead of adding
                                // the same people twice.
                                poolMemberBeanHaveRideArrayList.clear();
                                JSONObject results = jsObj.getJSONObject("Result");
                                // Members are read only inside this branch, so a Result without an
                                // owner adds nobody, yet the adapter is still attached at the end.
                                if (results.has("owner")) {
                                    JSONObject ownerJsObject = new JSONObject(results.get("owner").toString());
                                    // ownerBean is kept even when the owner is the signed-in user,
                                    // because every rating request passes it as the owner extra.
                                    ownerBean = new PoolOwnerBean(
                                            ownerJsObject.getString("userId"),
                                            ownerJsObject.getString("name"),
                                            ownerJsObject.getString("mobile"),
                                            ownerJsObject.getString("gender"),
                                            ownerJsObject.getString("age"),
                                            ownerJsObject.getString("profileImage"),
                                            ownerJsObject.getInt("isMember"),
                                            ownerJsObject.getString("sourceLatitude"),
                                            ownerJsObject.getString("sourceLongitude"),
                                            ownerJsObject.getString("destinationLatitude"),
                                            ownerJsObject.getString("destinationLongitude"),
                                            ownerJsObject.getString("source"),
                                            ownerJsObject.getString("destination"),
                                            ownerJsObject.getString("owner_ride_id"),
                                            ownerJsObject.getString("owner_ride_type"),
                                            ownerJsObject.getJSONArray("emergency"));
                                    // User ids are compared with the stored UID, ignoring case; a
                                    // match means the row is the viewer's own and is skipped.
                                    if (!(ownerJsObject.getString("userId").equalsIgnoreCase(pref.getData(SpKey.UID, "")))) {
                                        // The owner is added as a PoolMemberBean, ahead of all
                                        // members, so it can be rated through the same row and
                                        // click path as the members.
                                        PoolMemberBean memberBean = new PoolMemberBean(
                                                ownerJsObject.getString("requestType"),
                                                ownerJsObject.getString("isMember"),
                                                ownerJsObject.getString("userId"), ownerJsObject.getString("name"),
                                                ownerJsObject.getString("mobile"), ownerJsObject.getString("gender"),
                                                ownerJsObject.getString("age"), ownerJsObject.getString("profileImage"),
                                                ownerJsObject.getString("sourceLatitude"), ownerJsObject.getString("sourceLongitude"),
                                                ownerJsObject.getString("destinationLatitude"), ownerJsObject.getString("destinationLongitude"),
                                                ownerJsObject.getString("source"), ownerJsObject.getString("destination"),
                                                ownerJsObject.getString("owner_ride_id"), ownerJsObject.getString("owner_ride_type")
                                                , false, ownerJsObject.getJSONArray("emergency"));
                                        poolMemberBeanHaveRideArrayList.add(memberBean);
                                    }
                                    // Any missing key in a member object throws and sends the
                                    // whole load to reload; rows added before the failure stay
                                    // until a retry clears the list.
                                    JSONArray memberJsArray = results.getJSONArray("members");
                                    for (int j = 0; j < memberJsArray.length(); j++) {
                                        JSONObject memberObject = memberJsArray.getJSONObject(j);
                                        if (!(memberObject.getString("userId").equalsIgnoreCase(pref.getData(SpKey.UID, "")))) {
                                            // Member rows take member_ride_id and
                                            // member_ride_type, where the owner row took the
                                            // owner_ride fields.
                                            PoolMemberBean memberBean = new PoolMemberBean(memberObject.getString("requestType"),
                                                    memberObject.getString("isMember"),
                                                    memberObject.getString("userId"), memberObject.getString("name"),
                                                    memberObject.getString("mobile"), memberObject.getString("gender"),
                                                    memberObject.getString("age"), memberObject.getString("profileImage"),
                                                    memberObject.getString("sourceLatitude"), memberObject.getString("sourceLongitude"),
                                                    memberObject.getString("destinationLatitude"), memberObject.getString("destinationLongitude"),
                                                    memberObject.getString("source"), memberObject.getString("destination"),
                                                    memberObject.getString("member_ride_id"), memberObject.getString("member_ride_type"), false, memberObject.getJSONArray("emergency"));
                                            poolMemberBeanHaveRideArrayList.add(memberBean);

                                        }
                                    }
                                }
                                // The adapter is attached only after a successful parse, so the
                                // ListView shows nothing until a load has succeeded.
                                feedbackListMembers.setAdapter(poolMembersPopupListAdapter);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            reload("Network Error");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        reload("Network Error");
                    }
                }
            }
        });
    }

    /**
     * Shows an indefinite snackbar with a retry action, plus a generic error toast. The snackbar
     * stays until it is dismissed or retry is tapped, and retry runs getMembersList again.
     */
    private void reload(String msg) {
        Snackbar snackbar = Snackbar
                .make(parent, "" + msg, Snackbar.LENGTH_INDEFINITE)
                .setAction("retry", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A retry fills the list anew.
                        getMembersList();
                    }
                });

        snackbar.show();
        snackbar.setActionTextColor(Color.YELLOW);
        Common.showToast(FeedbackMemberList.this, "error");
    }

}
