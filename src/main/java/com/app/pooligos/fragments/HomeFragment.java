/*
 * Shows the signed-in user's rides on a home screen with two tabs: rides the user offers (have
 * rides) and rides the user wants (need rides). One server call fills both lists at once.
 * getHomeData posts the user id and parses the response into RideBean objects with optional pool
 * and vehicle data. showDataList then binds whichever list tabSelected points at to the single
 * ListView. A Firebase value listener on the user's acknowledge node triggers a reload when its
 * value becomes 1, and onResume reloads when the isNewAdded preference is set. Row buttons from
 * both adapters lead to search, chat, or a delete prompt that calls the delete endpoint and
 * removes the row locally.
 */
package com.app.pooligos.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pooligos.R;
import com.app.pooligos.activity.ChatActivity;
import com.app.pooligos.activity.ChooseRideOptionActivity;
import com.app.pooligos.activity.HaveARideActivity;
import com.app.pooligos.activity.HomeActivity;
import com.app.pooligos.activity.InvitationActivity;
import com.app.pooligos.activity.NeedARideActivity;
import com.app.pooligos.activity.NotificationActivity;
import com.app.pooligos.activity.SearchResultActivity;
import com.app.pooligos.adapter.HaveRideListAdapter;
import com.app.pooligos.adapter.NeedRideListAdapter;
import com.app.pooligos.model.PoolBean;
import com.app.pooligos.model.PoolMemberBean;
import com.app.pooligos.model.PoolOwnerBean;
import com.app.pooligos.model.RideBean;
import com.app.pooligos.model.RideVehicleBean;
import com.app.pooligos.utils.API;
import com.app.pooligos.utils.AppPrefs;
import com.app.pooligos.utils.Common;
import com.app.pooligos.utils.FirebaseKey;
import com.app.pooligos.utils.SpKey;
import com.app.pooligos.utils.ToastUtil;
import com.app.pooligos.views.CustomProgress;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for the header views and its own callback for both row
 * adapters. Every row button press therefore lands in onClickListener (have-ride rows) or
 * onButtonClickListener (need-ride rows), together with the row position in the list that is
 * showing.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, NeedRideListAdapter.OnCustomButtonClickListener, HaveRideListAdapter.OnCustomClickListener {
    private TextView tvInvitation, tvNotification, txtBadge, tabHaveRide, tabNeedRide;
    private ImageView fabAdd;
    ListView list;
    ProgressBar progressBar;
    Activity activity;
    /**
     * Set to true by showDataList and never reset. The acknowledge listener checks it before
     * reloading, and onCreateView calls showDataList before it registers that listener.
     */
    boolean isDataLoaded = false;

    /**
     * Request body shared by getHomeData and getNotificationCount. Both add the same userId
     * property, and Gson's addProperty replaces an existing key, so the body keeps a single userId
     * entry however many requests are made.
     */
    JsonObject jsonObject = new JsonObject();
    private Context context;
    private LinearLayout layoutNoDataFound;
    /**
     * Rides the user offers, in the same order as the rows of the have-ride tab. Adapter
     * positions, item clicks and the delete flow all index straight into this list, so its order
     * must match what the adapter shows.
     */
    private ArrayList<RideBean> haveRideList;
    /**
     * Rides the user is looking for, indexed by need-ride row positions in the same way as
     * haveRideList.
     */
    private ArrayList<RideBean> needRideList;
    private NeedRideListAdapter needRideAdapter;
    private HaveRideListAdapter haveRideAdapter;
    private AppPrefs pref;
    /**
     * Both are built from the same chat root URL. mFire1 is used to listen on the acknowledge node
     * and mFire to write to it.
     */
    private Firebase mFire, mFire1;
    /**
     * Kept together with ackListener so that onDestroyView can detach exactly the listener that
     * was registered. Both stay null when onCreateView skips registration because isNewAdded was
     * set.
     */
    private Firebase ackRef;
    private ValueEventListener ackListener;
    /**
     * Replaced with a new list for every ride while parsing and handed to that ride's PoolBean, so
     * each pool keeps its own member list. After a load, the field only refers to the list of the
     * last ride parsed.
     */
    ArrayList<PoolMemberBean> poolMemberBeanHaveRideArrayList;
    ArrayList<PoolMemberBean> poolMemberBeanNeedRideArrayList;
    private RelativeLayout parent, carShow;
    private int ridePreference = 0;
    private String sid = "";

    private AlertDialog alertDialog;
    /**
     * 1 means the have-ride tab is showing and 2 the need-ride tab. The item click listener, the
     * post-load redraw and both tab handlers read or set it to pick the list.
     */
    private int tabSelected = 1;
    private boolean confirmDelete = false;

    /**
     * Inflates and binds the layout, then draws the have-ride tab from the still empty list, so
     * the no-data layout shows until results arrive. Loading and the acknowledge listener start
     * here only when isNewAdded is false; otherwise onResume, which runs after this method, does
     * the load.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, null);
        context = getActivity();
        activity = getActivity();
        // pref must be set before initView and the loading calls, because the user id and the
        // isNewAdded flag are both read from it.
        pref = AppPrefs.getInstance(context);

        haveRideList = new ArrayList<>();
        needRideList = new ArrayList<>();
        initView(view);
        // Runs before any data exists, so this shows the empty state and also sets isDataLoaded to
        // true ahead of the listener registration below.
        showDataList(1);
        mFire1 = new Firebase(API.FIREBASE_CHAT_URL);
        mFire = new Firebase(API.FIREBASE_CHAT_URL);
        // When isNewAdded is set, the acknowledge listener is not registered for this view, and
        // loading is left to onResume.
        if (!(pref.getData(SpKey.isNewAdded, false))) {
            getHomeData();
            getPoolAcknowladgeFromFirebase();
        }


        return view;
    }

    /**
     * Detaches the acknowledge listener, so that a later value change does not call getHomeData
     * against views that no longer exist. The null check covers the case where onCreateView never
     * registered it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (ackListener != null) {
            ackRef.removeEventListener(ackListener);
        }
    }

    /**
     * Listens on the acknowledge node under the current user id. A value of 1 asks for a reload:
     * the listener writes "0" back and calls getHomeData. The write fires onDataChange again with
     * 0, which does nothing, so each 1 leads to exactly one reload. Example: stored "1" is
     * overwritten with "0" and the home data is reloaded; the next callback reads 0 and stops.
     */
    public void getPoolAcknowladgeFromFirebase() {
        ackRef = mFire1.child(FirebaseKey.USER_ACKNOWLEDGE).child(pref.getData(SpKey.UID, ""));
        ackListener = ackRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                try {
                    if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                        // The value is cast to String, which matches what
                        // sendAcknowladgeToFirebase writes. Any other stored type, or text that is
                        // not a number, throws and lands in the catch below, where it is only
                        // logged.
                        int isAccepted = Integer.parseInt("" + (String) dataSnapshot.getValue());
                        Log.e("isAccepted", "" + isAccepted);
                        if (isAccepted == 1) {
                            sendAcknowladgeToFirebase(pref.getData(SpKey.UID, ""), "0");
                            // This check already passes at this point, because onCreateView calls
                            // showDataList before it registers this listener.
                            if (isDataLoaded) {

                                getHomeData();
                            }
                        }

                    }
                    Log.e("data true", "call");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
    }

    /**
     * Stores the flag as a string, so readers have to parse it, as the listener above does with
     * Integer.parseInt.
     */
    private void sendAcknowladgeToFirebase(String userid, String ack) {
        mFire.child(FirebaseKey.USER_ACKNOWLEDGE).child(userid).setValue("" + ack);
    }


    /**
     * Posts the user id to the home data endpoint with a 60-second timeout. On a successful
     * response it rebuilds both ride lists and redraws the selected tab; on a failure it shows a
     * retry snackbar that calls this method again. Each online call also installs the row click
     * listener again, replacing the earlier one. With no internet, only a toast is shown and no
     * request is made.
     */
    public void getHomeData() {
        // A new progress indicator is created for each call. It is hidden first thing in the
        // callback, whatever the outcome.
        final CustomProgress progress = new CustomProgress(context);
        jsonObject.addProperty("userId", pref.getData(SpKey.UID, ""));

        Log.e("json", jsonObject.toString());

        if (Common.isInternetOn(context)) {

            progress.showProgress();
            AppPrefs.setStrictHostnameVerifier(context);
            Ion.with(this).load(API.GetHomeData)
                    .setTimeout(60000)
                    .setJsonObjectBody(jsonObject).asString().
                    setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String jsonString) {
                            Log.d("calllll", "callllll");
                            progress.hideProgress();
                            if (e == null) {
                                if (jsonString != null && jsonString != "") {
                                    Log.e("data=", jsonString + "");
                                    try {
                                        JSONObject jsObj = new JSONObject(jsonString);
                                        // When isSuccess is false, nothing changes: the lists keep
                                        // their old rows and no message is shown.
                                        if (jsObj.getBoolean("isSuccess")) {
                                            // Both lists are emptied before parsing so that the
                                            // response fully replaces what was shown. clear keeps
                                            // the same list objects, so later code can keep
                                            // holding references to them.
                                            if (haveRideList.size() > 0) {
                                                haveRideList.clear();
                                            }
                                            if (needRideList.size() > 0) {
                                                needRideList.clear();
                                            }

                                            ((HomeActivity) activity).isSecond = false;
                                            // Clearing isNewAdded means later onResume calls skip
                                            // the reload until something sets the flag again.
                                            pref.putData(SpKey.isNewAdded, false);
                                            // Expected shape: Result with haveRides and needRides
                                            // arrays. A missing key throws JSONException. That
                                            // ends parsing, shows the retry snackbar and skips the
                                            // redraw at the end.
                                            JSONObject resObj = jsObj.getJSONObject("Result");
                                            JSONArray jsArrayHaveRide = resObj.getJSONArray("haveRides");

                                            for (int i = 0; i < jsArrayHaveRide.length(); i++) {
                                                JSONObject dataObjectHaveRide = jsArrayHaveRide.getJSONObject(i);
                                                PoolBean poolBean = null;
                                                poolMemberBeanHaveRideArrayList = new ArrayList<>();
                                                // The server sends pool as [] when the ride is not
                                                // in a pool and as an object otherwise. Comparing
                                                // the string form avoids calling getJSONObject on an
                                                // array. A pool object without an owner also leaves
                                                // poolBean null.
                                                if (!dataObjectHaveRide.get("pool").toString().equalsIgnoreCase("[]")) {
                                                    JSONObject poolJsObject = dataObjectHaveRide.getJSONObject("pool");
                                                    if (poolJsObject.has("owner")) {
                                                        // The owner is parsed again from its string form
                                                        // into its own JSONObject. That object feeds both
                                                        // the owner bean and, below, a member entry.
                                                        JSONObject ownerJsObject = new JSONObject(poolJsObject.get("owner").toString());
                                                        PoolOwnerBean ownerBean = new PoolOwnerBean(ownerJsObject.getString("userId"), ownerJsObject.getString("name"), ownerJsObject.getString("mobile"),
                                                                ownerJsObject.getString("gender"), ownerJsObject.getString("age"), ownerJsObject.getString("profileImage"), ownerJsObject.getInt("isMember"),
                                                                ownerJsObject.getString("sourceLatitude"), ownerJsObject.getString("sourceLongitude"), ownerJsObject.getString("destinationLatitude"),
                                                                ownerJsObject.getString("destinationLongitude"), ownerJsObject.getString("source"), ownerJsObject.getString("destination"),
                                                                ownerJsObject.getString("owner_ride_id"), ownerJsObject.getString("owner_ride_type"), ownerJsObject.getJSONArray("emergency")
                                                        );
                                                        // The member list holds the other people in the
                                                        // pool, so the owner is added as a member only when
                                                        // it is not the current user. Example: with owner A
                                                        // and members B and current user C, C gets the list
                                                        // [A, B]. If C is the owner and B the only member,
                                                        // the list is just [B].
                                                        if (!ownerJsObject.getString("userId").equalsIgnoreCase(pref.getData(SpKey.UID, ""))) {

                                                            // Unlike the owner bean above, isMember goes in as a
                                                            // string here. The owner's owner_ride_id and
                                                            // owner_ride_type fill the member's ride id and ride
                                                            // type slots.
                                                            PoolMemberBean memberBean = new PoolMemberBean(
                                                                    ownerJsObject.getString("requestType"),
                                                                    ownerJsObject.getString("isMember"),
                                                                    ownerJsObject.getString("userId"),
                                                                    ownerJsObject.getString("name"),
                                                                    ownerJsObject.getString("mobile"),
                                                                    ownerJsObject.getString("gender"),
                                                                    ownerJsObject.getString("age"),
                                                                    ownerJsObject.getString("profileImage"),
                                                                    ownerJsObject.getString("sourceLatitude"),
                                                                    ownerJsObject.getString("sourceLongitude"),
                                                                    ownerJsObject.getString("destinationLatitude"),
                                                                    ownerJsObject.getString("destinationLongitude"),
                                                                    ownerJsObject.getString("source"),
                                                                    ownerJsObject.getString("destination"),
                                                                    ownerJsObject.getString("owner_ride_id"),
                                                                    ownerJsObject.getString("owner_ride_type"), false, ownerJsObject.getJSONArray("emergency")
                                                            );

                                                            poolMemberBeanHaveRideArrayList.add(memberBean);
                                                        }


                                                        // Members use member_ride_id and member_ride_type
                                                        // instead of the owner_ keys. Every key read here
                                                        // must be present, or getString throws and the whole
                                                        // response is treated as an error.
                                                        JSONArray memberJsArray = poolJsObject.getJSONArray("members");

                                                        for (int j = 0; j < memberJsArray.length(); j++) {
                                                            JSONObject memberObject = memberJsArray.getJSONObject(j);
                                                            // The same case-insensitive comparison against the
                                                            // stored UID drops the current user from the member
                                                            // list.
                                                            if (!memberObject.getString("userId").equalsIgnoreCase(pref.getData(SpKey.UID, ""))) {

                                                                PoolMemberBean memberBean = new PoolMemberBean(
                                                                        memberObject.getString("requestType"),
                                                                        memberObject.getString("isMember"),
                                                                        memberObject.getString("userId"),
                                                                        memberObject.getString("name"),
                                                                        memberObject.getString("mobile"),
                                                                        memberObject.getString("gender"),
                                                                        memberObject.getString("age"),
                                                                        memberObject.getString("profileImage"),
                                                                        memberObject.getString("sourceLatitude"),
                                                                        memberObject.getString("sourceLongitude"),
                                                                        memberObject.getString("destinationLatitude"),
                                                                        memberObject.getString("destinationLongitude"),
                                                                        memberObject.getString("source"),
                                                                        memberObject.getString("destination"),
                                                                        memberObject.getString("member_ride_id"),
                                                                        memberObject.getString("member_ride_type"),
                                                                        false, memberObject.getJSONArray("emergency"));

                                                                poolMemberBeanHaveRideArrayList.add(memberBean);
                                                            }

                                                        }
                                                        // The PoolBean is created only after the owner and
                                                        // every member have parsed. A ride with a pool
                                                        // object therefore either gets a complete PoolBean
                                                        // or the whole load fails.
                                                        poolBean = new PoolBean();
                                                        poolBean.setOwnerBean(ownerBean);
                                                        poolBean.setListPoolMember(poolMemberBeanHaveRideArrayList);
                                                    }
                                                }
                                                RideVehicleBean carBean = null;
                                                // A vehicle that is absent or sent as [] leaves
                                                // carBean null. Each array entry overwrites carBean,
                                                // so the bean from the last element is the one kept,
                                                // and its six trailing strings are left empty.
                                                if (dataObjectHaveRide.has("vehicle") && !dataObjectHaveRide.get("vehicle").toString().equalsIgnoreCase("[]")) {
                                                    JSONArray carArray = dataObjectHaveRide.getJSONArray("vehicle");
                                                    for (int j = 0; j < carArray.length(); j++) {
                                                        JSONObject carObject = carArray.getJSONObject(j);
                                                        carBean = new RideVehicleBean(carObject.getString("vehicleId"),
                                                                carObject.getString("vehicleType"),
                                                                carObject.getString("fuelType"),
                                                                carObject.getString("make"),
                                                                carObject.getString("color"),
                                                                carObject.getString("number"), "", "", "",
                                                                "", "", ""
                                                        );

                                                    }
                                                }

                                                // Have rides pass true for the flag after
                                                // pendingSeats, and they include the vehicle id, the
                                                // seat count and the pending seats. Every key read
                                                // here must exist, or parsing stops for the whole
                                                // response.
                                                RideBean bean = new RideBean(
                                                        dataObjectHaveRide.getString("id"),
                                                        dataObjectHaveRide.getString("source"),
                                                        dataObjectHaveRide.getString("destination"),
                                                        dataObjectHaveRide.getString("isPragnant"),
                                                        dataObjectHaveRide.getString("rideDate"),
                                                        dataObjectHaveRide.getString("rideTime"),
                                                        dataObjectHaveRide.getString("luggCategory"),
                                                        dataObjectHaveRide.getString("fk_vehicleId"),
                                                        dataObjectHaveRide.getString("noOfSeats"),
                                                        dataObjectHaveRide.getString("pendingSeats"),
                                                        true, dataObjectHaveRide.getString("sourceLatitude"),
                                                        dataObjectHaveRide.getString("sourceLongitude"),
                                                        dataObjectHaveRide.getString("destinationLatitude"),
                                                        dataObjectHaveRide.getString("destinationLongitude"),
                                                        dataObjectHaveRide.getString("rideTimed"),
                                                        dataObjectHaveRide.getString("isShoulderBag"),
                                                        dataObjectHaveRide.getString("isTrolleyBag"),
                                                        dataObjectHaveRide.getString("isSuitcase"),
                                                        dataObjectHaveRide.getString("isHandBag"),
                                                        dataObjectHaveRide.getString("genderPrefrence"),
                                                        poolBean, dataObjectHaveRide.getString("poolId"),
                                                        carBean, dataObjectHaveRide.getString("isLuggage"),
                                                        dataObjectHaveRide.getString("isIntercity"),
                                                        dataObjectHaveRide.getString("total_price"));

                                                haveRideList.add(bean);


                                            }

                                            // needRides is read only after every have ride has
                                            // parsed, so a bad have-ride entry also keeps the need
                                            // rides from loading.
                                            JSONArray jsArrayNeedRide = resObj.getJSONArray("needRides");


                                            for (int i = 0; i < jsArrayNeedRide.length(); i++) {
                                                JSONObject dataObjectNeedRide = jsArrayNeedRide.getJSONObject(i);
                                                PoolBean poolBean = null;
                                                // Parsed with the same rules as the have-ride loop
                                                // above: the [] check on pool, the owner included
                                                // only when not the current user, and the current
                                                // user removed from the members.
                                                poolMemberBeanNeedRideArrayList = new ArrayList<>();

                                                if (!dataObjectNeedRide.get("pool").toString().equalsIgnoreCase("[]")) {
                                                    JSONObject poolJsObject = dataObjectNeedRide.getJSONObject("pool");
                                                    if (poolJsObject.has("owner")) {
                                                        JSONObject ownerJsObject = new JSONObject(poolJsObject.get("owner").toString());
                                                        PoolOwnerBean ownerBean = new PoolOwnerBean(ownerJsObject.getString("userId"), ownerJsObject.getString("name"), ownerJsObject.getString("mobile"),
                                                                ownerJsObject.getString("gender"), ownerJsObject.getString("age"), ownerJsObject.getString("profileImage"), ownerJsObject.getInt("isMember"),
                                                                ownerJsObject.getString("sourceLatitude"), ownerJsObject.getString("sourceLongitude"), ownerJsObject.getString("destinationLatitude"),
                                                                ownerJsObject.getString("destinationLongitude"), ownerJsObject.getString("source"), ownerJsObject.getString("destination"),
                                                                ownerJsObject.getString("owner_ride_id"), ownerJsObject.getString("owner_ride_type"), ownerJsObject.getJSONArray("emergency")
                                                        );
                                                        if (!ownerJsObject.getString("userId").equalsIgnoreCase(pref.getData(SpKey.UID, ""))) {

                                                            PoolMemberBean memberBean = new PoolMemberBean(
                                                                    ownerJsObject.getString("requestType"),
                                                                    ownerJsObject.getString("isMember"),
                                                                    ownerJsObject.getString("userId"),
                                                                    ownerJsObject.getString("name"),
                                                                    ownerJsObject.getString("mobile"),
                                                                    ownerJsObject.getString("gender"),
                                                                    ownerJsObject.getString("age"),
                                                                    ownerJsObject.getString("profileImage"),
                                                                    ownerJsObject.getString("sourceLatitude"),
                                                                    ownerJsObject.getString("sourceLongitude"),
                                                                    ownerJsObject.getString("destinationLatitude"),
                                                                    ownerJsObject.getString("destinationLongitude"),
                                                                    ownerJsObject.getString("source"),
                                                                    ownerJsObject.getString("destination"),
                                                                    ownerJsObject.getString("owner_ride_id"),
                                                                    ownerJsObject.getString("owner_ride_type"), false, ownerJsObject.getJSONArray("emergency")
                                                            );

                                                            poolMemberBeanNeedRideArrayList.add(memberBean);
                                                        }

                                                        JSONArray memberJsArray = poolJsObject.getJSONArray("members");

                                                        for (int j = 0; j < memberJsArray.length(); j++) {
                                                            JSONObject memberObject = memberJsArray.getJSONObject(j);
                                                            if (!memberObject.getString("userId").equalsIgnoreCase(pref.getData(SpKey.UID, ""))) {

                                                                PoolMemberBean memberBean = new PoolMemberBean(
                                                                        memberObject.getString("requestType"),
                                                                        memberObject.getString("isMember"),
                                                                        memberObject.getString("userId"),
                                                                        memberObject.getString("name"),
                                                                        memberObject.getString("mobile"),
                                                                        memberObject.getString("gender"),
                                                                        memberObject.getString("age"),
                                                                        memberObject.getString("profileImage"),
                                                                        memberObject.getString("sourceLatitude"),
                                                                        memberObject.getString("sourceLongitude"),
                                                                        memberObject.getString("destinationLatitude"),
                                                                        memberObject.getString("destinationLongitude"),
                                                                        memberObject.getString("source"),
                                                                        memberObject.getString("destination"),
                                                                        memberObject.getString("member_ride_id"),
                                                                        memberObject.getString("member_ride_type"),
                                                                        false, memberObject.getJSONArray("emergency"));

                                                                poolMemberBeanNeedRideArrayList.add(memberBean);
                                                            }

                                                        }
                                                        poolBean = new PoolBean();
                                                        poolBean.setOwnerBean(ownerBean);
                                                        poolBean.setListPoolMember(poolMemberBeanNeedRideArrayList);
                                                    }
                                                }
                                                RideVehicleBean carBean = null;
                                                // Same vehicle rule as above: absent or [] leaves
                                                // carBean null, otherwise the last entry wins.
                                                if (dataObjectNeedRide.has("vehicle") && !dataObjectNeedRide.get("vehicle").toString().equalsIgnoreCase("[]")) {
                                                    JSONArray carArray = dataObjectNeedRide.getJSONArray("vehicle");
                                                    for (int j = 0; j < carArray.length(); j++) {
                                                        JSONObject carObject = carArray.getJSONObject(j);
                                                        carBean = new RideVehicleBean(carObject.getString("vehicleId"),
                                                                carObject.getString("vehicleType"),
                                                                carObject.getString("fuelType"),
                                                                carObject.getString("make"),
                                                                carObject.getString("color"),
                                                                carObject.getString("number"), "", "", "",
                                                                "", "", ""
                                                        );

                                                    }
                                                }

                                                // Need rides pass empty strings for vehicle id, seat
                                                // count and pending seats, and false for the flag,
                                                // unlike the have-ride constructor call above.
                                                RideBean bean = new RideBean(
                                                        dataObjectNeedRide.getString("id"),
                                                        dataObjectNeedRide.getString("source"),
                                                        dataObjectNeedRide.getString("destination"),
                                                        dataObjectNeedRide.getString("isPragnant"),
                                                        dataObjectNeedRide.getString("rideDate"),
                                                        dataObjectNeedRide.getString("rideTime"),
                                                        dataObjectNeedRide.getString("luggCategory"),
                                                        "", "", "",
                                                        false, dataObjectNeedRide.getString("sourceLatitude"),
                                                        dataObjectNeedRide.getString("sourceLongitude"),
                                                        dataObjectNeedRide.getString("destinationLatitude"),
                                                        dataObjectNeedRide.getString("destinationLongitude"),
                                                        dataObjectNeedRide.getString("rideTimed"),
                                                        dataObjectNeedRide.getString("isShoulderBag"),
                                                        dataObjectNeedRide.getString("isTrolleyBag"),
                                                        dataObjectNeedRide.getString("isSuitcase"),
                                                        dataObjectNeedRide.getString("isHandBag"),
                                                        dataObjectNeedRide.getString("genderPrefrence"),
                                                        poolBean, dataObjectNeedRide.getString("poolId"),
                                                        carBean, dataObjectNeedRide.getString("isLuggage"),
                                                        dataObjectNeedRide.getString("isIntercity"),
                                                        dataObjectNeedRide.getString("total_price"));

                                                needRideList.add(bean);
                                            }

                                            // Redraws whichever tab was selected before the reload
                                            // and applies the tab colors again.
                                            // setBackgroundColor(0) is fully transparent, so the
                                            // selected tab shows whatever lies beneath it, and the
                                            // other tab gets the fixed color.
                                            if (tabSelected == 1) {
                                                tabSelected = 1;
                                                showDataList(1);
                                                tabHaveRide.setBackgroundColor(0);
                                                tabNeedRide.setBackgroundColor(Color.parseColor("#4A746B"));
                                            } else {
                                                tabSelected = 2;
                                                showDataList(2);
                                                tabNeedRide.setBackgroundColor(0);
                                                tabHaveRide.setBackgroundColor(Color.parseColor("#4A746B"));
                                            }

                                        }
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();

                                        // A malformed or incomplete response ends up here. The
                                        // retry snackbar lets the user run the whole request
                                        // again.
                                        reload("Network Error");
                                    }
                                }
                            } else {
                                // A transport failure or timeout from Ion leads to the same retry
                                // snackbar.
                                reload("Network Error");

                                e.printStackTrace();
                            }
                        }
                    });
            // Set on every online call, replacing any earlier listener. A row can be edited only
            // when its poolId is empty; a ride already in a pool shows a toast instead. Nothing
            // happens when Common.isConnected reports no connection.
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.e("click", "pos=" + position);
                    if (Common.isConnected(context)) {
                        if (tabSelected == 1) {
                            // position indexes the list of the tab that is showing. That holds
                            // because showDataList sets the adapter from the same list that
                            // tabSelected names.
                            if (haveRideList.get(position).getPoolId().equalsIgnoreCase("")) {
                                Intent haveRideIntent = new Intent(context, HaveARideActivity.class);

                                haveRideIntent.putExtra("bean", haveRideList.get(position));

                                startActivity(haveRideIntent);
                            } else {
                                Common.showToast(context, "You can not edit this ride.");
                            }
                        } else {
                            if (needRideList.get(position).getPoolId().equalsIgnoreCase("")) {
                                Intent needRideIntent = new Intent(context, NeedARideActivity.class);

                                needRideIntent.putExtra("bean", needRideList.get(position));

                                startActivity(needRideIntent);
                            } else {
                                Common.showToast(context, "You can not edit this ride.");
                            }
                        }
                    }
                }
            });
        } else {
            Common.showToast(context, "No Internet Available");
        }


    }

    /**
     * Binds the ListView to a new adapter over the chosen list (1 for have rides, any other value
     * for need rides) and toggles the list, the carShow layout and the no-data layout. An empty
     * list hides the list and carShow and shows layoutNoDataFound without changing the adapter.
     * The fragment is passed as the row callback, which is how row buttons reach onClickListener
     * or onButtonClickListener.
     */
    private void showDataList(int i) {

        // Marks that a list has been drawn at least once; the acknowledge listener checks this
        // flag.
        isDataLoaded = true;
        if (i == 1) {
            if (haveRideList.size() > 0) {
                haveRideAdapter = new HaveRideListAdapter(context, haveRideList, this);
                list.setAdapter(haveRideAdapter);
                list.setVisibility(View.VISIBLE);
                carShow.setVisibility(View.VISIBLE);
                layoutNoDataFound.setVisibility(View.GONE);

            } else {
                list.setVisibility(View.GONE);
                carShow.setVisibility(View.GONE);
                layoutNoDataFound.setVisibility(View.VISIBLE);
            }
        } else {
            if (needRideList.size() > 0) {
                needRideAdapter = new NeedRideListAdapter(context, needRideList, this);
                list.setAdapter(needRideAdapter);
                list.setVisibility(View.VISIBLE);
                carShow.setVisibility(View.VISIBLE);
                layoutNoDataFound.setVisibility(View.GONE);
            } else {
                list.setVisibility(View.GONE);
                carShow.setVisibility(View.GONE);
                layoutNoDataFound.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Shows an indefinite snackbar on the parent layout, whose retry action calls getHomeData
     * again, along with a short toast. The snackbar stays until it is dismissed or replaced, and
     * each failed load shows a new one.
     */
    private void reload(String msg) {
        Snackbar snackbar = Snackbar
                .make(parent, "" + msg, Snackbar.LENGTH_INDEFINITE)
                .setAction("retry", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        getHomeData();
                    }
                });


        snackbar.show();

        // Changing action button text color
        snackbar.setActionTextColor(Color.YELLOW);
        Common.showToast(context, "error");

    }

    /**
     * Binds the views and installs the fragment as their click listener. It must run before
     * showDataList, which uses list, carShow and layoutNoDataFound. Every id must exist in
     * fragment_home, because findViewById returns null otherwise and the setOnClickListener calls
     * below would fail.
     */
    private void initView(View v) {
        list = (ListView) v.findViewById(R.id.listview);

        fabAdd = (ImageView) v.findViewById(R.id.fabAdd);
        tvInvitation = (TextView) v.findViewById(R.id.tvInvitation);
        tvNotification = (TextView) v.findViewById(R.id.tvNotification);
        txtBadge = (TextView) v.findViewById(R.id.txtBadge);
        tabHaveRide = (TextView) v.findViewById(R.id.tabHaveRide);
        tabNeedRide = (TextView) v.findViewById(R.id.tabNeedRide);
        layoutNoDataFound = (LinearLayout) v.findViewById(R.id.layoutNoDataFound);
        parent = (RelativeLayout) v.findViewById(R.id.parent);
        carShow = (RelativeLayout) v.findViewById(R.id.carShow);

        fabAdd.setOnClickListener(this);
        tvNotification.setOnClickListener(this);
        tvInvitation.setOnClickListener(this);
        tabHaveRide.setOnClickListener(this);
        tabNeedRide.setOnClickListener(this);

    }

    /**
     * Switching tabs only redraws from the lists already loaded; no request is made. The add
     * button first asks for local or intercity. The invitation and notification screens open only
     * when Common.isConnected is true.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tabHaveRide:
                tabSelected = 1;
                showDataList(1);
                tabHaveRide.setBackgroundColor(0);
                tabNeedRide.setBackgroundColor(Color.parseColor("#4A746B"));
                break;
            case R.id.tabNeedRide:
                tabSelected = 2;
                showDataList(2);
                tabNeedRide.setBackgroundColor(0);
                tabHaveRide.setBackgroundColor(Color.parseColor("#4A746B"));

                break;
            case R.id.fabAdd:
                selectLocalityPreference();

                break;
            case R.id.tvInvitation:
                if (Common.isConnected(context)) {
                    Intent invitationIntent = new Intent(context, InvitationActivity.class);
                    startActivity(invitationIntent);
                }

                break;
            case R.id.tvNotification:
                if (Common.isConnected(context)) {
                    Intent notificationIntent = new Intent(context, NotificationActivity.class);
                    startActivity(notificationIntent);
                }
                break;
        }
    }


    /**
     * Shows a translucent dialog without a title and with two buttons. Intercity maps to 1 and
     * local to 0, and either choice goes through setPreference, which closes the dialog. Because
     * the dialog is cancelable, back or an outside tap closes it without starting anything.
     */
    private void selectLocalityPreference() {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.popup_locality_preference);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button btnIntercity = (Button) dialog.findViewById(R.id.btnIntercity);
        Button btnLocal = (Button) dialog.findViewById(R.id.btnLocal);
        btnIntercity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPreference(dialog, 1);
            }
        });
        btnLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPreference(dialog, 0);
            }
        });

        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Here pref is the int parameter, which hides the AppPrefs field of the same name. The choice
     * is stored in ridePreference and sent to ChooseRideOptionActivity as the string "1" or "0"
     * under SpKey.isIntercity.
     */
    private void setPreference(Dialog dialog, int pref) {
        ridePreference = pref;
        dialog.dismiss();
        Intent intent = new Intent(context, ChooseRideOptionActivity.class);
        intent.putExtra(SpKey.isIntercity, "" + pref);
        startActivity(intent);
    }

    /**
     * Public entry for code outside the fragment to force a reload. The lists are emptied at once,
     * before the request is sent. getHomeData fills them again on success; if the request fails,
     * they stay empty.
     */
    public void updateData() {
        if (haveRideList.size() > 0) {
            haveRideList.clear();
        }
        if (needRideList.size() > 0) {
            needRideList.clear();
        }

        getHomeData();
        Log.e("in update", "update");
    }

    /**
     * Reloads only while isNewAdded is set, and getHomeData clears that flag after a successful
     * load. The notification badge is refreshed on every resume. The extra braces only form a
     * block and add no condition.
     */
    @Override
    public void onResume() {
        super.onResume();
        if ((pref.getData(SpKey.isNewAdded, false))) {
            if (haveRideList.size() > 0) {
                haveRideList.clear();
            }
            if (needRideList.size() > 0) {
                needRideList.clear();
            }
            {
                getHomeData();
                Log.e("in resume", "resume");
            }
        }
        getNotificationCount();

    }

    /**
     * Posts the shared jsonObject to the count endpoint, without a progress indicator, and shows
     * the badge with the returned count. Example: counting "3" shows the badge with 3, and
     * counting "0" hides it. A parse error also hides it. When isSuccess is false or the call
     * fails, the badge keeps its current state. With no internet, nothing is sent.
     */
    private void getNotificationCount() {
        jsonObject.addProperty("userId", pref.getData(SpKey.UID, ""));

        Log.e("json", jsonObject.toString());

        if (Common.isInternetOn(context)) {
            AppPrefs.setStrictHostnameVerifier(context);
            Ion.with(this).load(API.getNotificationCount)
                    .setTimeout(60000)
                    .setJsonObjectBody(jsonObject).asString().
                    setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            if (e == null) {
                                if (result != null) {
                                    try {
                                        JSONObject jsObj = new JSONObject(result);
                                    if (jsObj.getBoolean("isSuccess")) {
                                        // getString turns a numeric counting into text, so a count
                                        // of 5 sent as a number still shows as 5 and is compared
                                        // with "0" as a string.
                                        if (jsObj.getJSONObject("Result").getString("counting") != null && !jsObj.getJSONObject("Result").getString("counting").equals("0")) {
                                            txtBadge.setVisibility(View.VISIBLE);
                                            txtBadge.setText(jsObj.getJSONObject("Result").getString("counting"));
                                        } else {
                                            txtBadge.setVisibility(View.GONE);
                                        }
                                    }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        txtBadge.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Callback from the have-ride adapter. The search control opens search results for the ride's
     * route, time, luggage flags and preferences. The chat control opens chat when the ride is in
     * a pool and otherwise asks to delete the ride, so one control serves both roles.
     */
    @Override
    public void onClickListener(View v, int position) {
        switch (v.getId()) {
            case R.id.txtSearch:
                Log.e("search click", "have ride");
                RideBean bean = haveRideList.get(position);
                if (Common.isConnected(context)) {
                    Intent i = new Intent(context, SearchResultActivity.class);
                    // The search type is sent twice, under the literal key SearchType and under
                    // SpKey.SearchType. Coordinates, date and time are turned into strings with +
                    // "", while the luggage and preference getters are passed as they come.
                    i.putExtra("SearchType", "haveRide");
                    i.putExtra(SpKey.SourceLat, bean.getSourceLatitude() + "");
                    i.putExtra(SpKey.SourceLng, bean.getSourceLongitude() + "");
                    i.putExtra(SpKey.DestinationLat, bean.getDestinationLatitude() + "");
                    i.putExtra(SpKey.DestinationLng, bean.getDestinationLongitude() + "");
                    i.putExtra(SpKey.RideTime, bean.getRideTime() + "");
                    i.putExtra(SpKey.RideDate, bean.getRideDate() + "");
                    i.putExtra(SpKey.isPragnent, bean.getIsPragnant());
                    i.putExtra(SpKey.isHandBag, bean.getHandBag());
                    i.putExtra(SpKey.isSuitcase, bean.getSuitcase());
                    i.putExtra(SpKey.isShoulderBag, bean.getShoulderBag());
                    i.putExtra(SpKey.isTrolleyBag, bean.getTrolleyBag());
                    // The ride id goes under SpKey.sid, and data is sent as an empty string.
                    i.putExtra(SpKey.sid, bean.getId());
                    i.putExtra(SpKey.isIntercity, bean.getIsIntercity());
                    i.putExtra(SpKey.GenderPreference, bean.getGenderPrefrence());
                    i.putExtra(SpKey.SearchType, SpKey.HaveRide);
                    i.putExtra("data", "");

                    startActivity(i);
                } else {
                    if (!bean.getPoolId().equals("")) {
                        Common.showToast(context, "Can't be searched now.");
                    }
                }
                break;

            case R.id.txtChat:
                Log.e("chat click", "have ride");
                if (Common.isConnected(context)) {
                    // getPoolbean is null when the response had no pool, or had a pool without an
                    // owner; that is the case that leads to the delete prompt instead of chat.
                    if (haveRideList.get(position).getPoolbean() != null) {
                        Intent chatIntent = new Intent(context, ChatActivity.class);
                        chatIntent.putExtra("bean", haveRideList.get(position));
                        // Chat from this screen is opened with isOwner false and the whole
                        // RideBean under the key bean, plus rideType haveRide.
                        chatIntent.putExtra("isOwner", false);
                        chatIntent.putExtra("rideType", "haveRide");
                        startActivity(chatIntent);
                    } else {
                        confirmDeletePopup(SpKey.HaveRide, haveRideList.get(position), position);
                    }
                }
                break;
        }
    }


    private boolean isRideAboutToStart(String rideDate, String rideTime) {
        Boolean isAboutToStart = false;
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd hh:mm aa");
        try {
            Date mydate = ft.parse(rideDate + " " + rideTime);
            Date dNow = ft.parse(ft.format(new Date()));
            System.out.println("diff" + mydate + ", " + dNow);

            long diff = mydate.getTime() - dNow.getTime();

            long diffSeconds = diff / 1000 % 60;
            long diffMinutes = diff / (60 * 1000) % 60;

            Log.e("minute", "" + diff / (60 * 1000));
            Log.e("minute diff", "" + diffMinutes);
            if (diffMinutes >= 0) {
                isAboutToStart = true;
            } else {
                isAboutToStart = false;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isAboutToStart;

    }


    /**
     * Callback from the need-ride adapter. It mirrors onClickListener but uses rlChat for the chat
     * control and sends needRide as the search and ride type. It also catches
     * IndexOutOfBoundsException when the position no longer exists in needRideList, for example
     * after updateData emptied the list.
     */
    @Override
    public void onButtonClickListener(View v, int position) {
        switch (v.getId()) {
            case R.id.txtSearch:
                Log.e("search click", "need ride");

                try {
                    RideBean bean = needRideList.get(position);
                    if (Common.isConnected(context)) {
                        Intent i = new Intent(context, SearchResultActivity.class);
                        i.putExtra("SearchType", "needRide");
                        i.putExtra(SpKey.SourceLat, bean.getSourceLatitude() + "");
                        i.putExtra(SpKey.SourceLng, bean.getSourceLongitude() + "");
                        i.putExtra(SpKey.DestinationLat, bean.getDestinationLatitude() + "");
                        i.putExtra(SpKey.DestinationLng, bean.getDestinationLongitude() + "");
                        i.putExtra(SpKey.RideTime, bean.getRideTime() + "");
                        i.putExtra(SpKey.RideDate, bean.getRideDate() + "");
                        i.putExtra(SpKey.isPragnent, bean.getIsPragnant());
                        i.putExtra(SpKey.isHandBag, bean.getHandBag());
                        i.putExtra(SpKey.isSuitcase, bean.getSuitcase());
                        i.putExtra(SpKey.isShoulderBag, bean.getShoulderBag());
                        i.putExtra(SpKey.isTrolleyBag, bean.getTrolleyBag());
                        i.putExtra(SpKey.sid, bean.getId());
                        i.putExtra(SpKey.isIntercity, bean.getIsIntercity());
                        i.putExtra(SpKey.GenderPreference, bean.getGenderPrefrence());
                        i.putExtra(SpKey.SearchType, SpKey.NeedRide);
                        i.putExtra("data", "");
                        startActivity(i);
                    } else {
                        // With no connection, search shows this toast for every need ride.
                        Common.showToast(context, "Can't be searched now.");
                    }
                } catch (IndexOutOfBoundsException iobe) {
                    iobe.printStackTrace();

                }
                break;

            case R.id.rlChat:
                Log.e("chat click", "need ride");
                if (Common.isConnected(context)) {
                    try {
                        // A need ride in a pool opens chat, and one without a pool leads to the
                        // delete prompt, with the same null rule as the have-ride callback.
                        if (needRideList.get(position).getPoolbean() != null) {
                            Intent chatIntent = new Intent(context, ChatActivity.class);
                            chatIntent.putExtra("bean", needRideList.get(position));
                            chatIntent.putExtra("isOwner", false);
                            chatIntent.putExtra("rideType", "needRide");
                            startActivity(chatIntent);
                        } else {
                            confirmDeletePopup(SpKey.NeedRide, needRideList.get(position), position);
                        }
                    } catch (IndexOutOfBoundsException iobe) {
                        iobe.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Asks for confirmation with a support-library dialog. YES calls deleteRide with the captured
     * type, bean and position, and NO cancels the dialog. The local builder named alertDialog
     * hides the field of the same name inside this method.
     */
    private boolean confirmDeletePopup(final String rideType, final RideBean bean, final int position) {
        confirmDelete = false;
        android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(
                context);
        // Setting Dialog Title
        alertDialog.setTitle("Confirm Delete...");
        // Setting Dialog Message
        alertDialog.setMessage("Are you sure you want to delete this?");
        // Setting Positive "Yes" Button
        alertDialog.setPositiveButton("YES",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The bean and position are the ones captured when the prompt opened, not
                        // read again from the list.
                        deleteRide(rideType, bean, position);


                    }
                });
        // Setting Negative "NO" Button
        alertDialog.setNegativeButton("NO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        confirmDelete = false;
                        dialog.cancel();
                    }
                });
        // Showing Alert Message
        alertDialog.show();
        return confirmDelete;
    }

    /**
     * Posts rideId and type to the delete endpoint. type is SpKey.NeedRide or SpKey.HaveRide, and
     * it also decides which list and adapter are updated. On success, the server message is shown
     * and the row at position is removed locally, with no reload. When Common.isConnected is
     * false, nothing is sent and no message is shown.
     */
    public void deleteRide(final String rideType, RideBean bean, final int position) {
        final CustomProgress progress = new CustomProgress(context);
        JsonObject searchObj = new JsonObject();
        searchObj.addProperty("rideId", "" + bean.getId());
        searchObj.addProperty("type", "" + rideType);
        if (Common.isConnected(context)) {
            progress.showProgress();
            AppPrefs.setStrictHostnameVerifier(context);
            // The endpoint string is trimmed before it is loaded, with the same 60-second timeout
            // as the other calls.
            Ion.with(this)
                    .load(API.DeleteRide.trim())
                    .setTimeout(60000)
                    .setJsonObjectBody(searchObj)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String jsonString) {
                            Log.d("calllll", "callllll");
                            progress.hideProgress();
                            if (e == null) {
                                if (jsonString != null && jsonString != "") {
                                    Log.e("delete ride", jsonString + "");
                                    try {
                                        JSONObject resultObj = new JSONObject(jsonString);
                                        if (resultObj.getBoolean("isSuccess")) {

                                            ToastUtil.showShortSnackBar(parent, resultObj.getString("message") + "");
                                            // Any type other than NeedRide is treated as a have
                                            // ride. The matching adapter was created by
                                            // showDataList over the same list, which is why it can
                                            // be notified right after the removal.
                                            if (rideType.equalsIgnoreCase(SpKey.NeedRide)) {
                                                needRideList.remove(position);
                                                needRideAdapter.notifyDataSetChanged();
                                            } else {
                                                haveRideList.remove(position);
                                                haveRideAdapter.notifyDataSetChanged();
                                            }
                                        } else {
                                            // A false isSuccess shows the server's message and
                                            // keeps the row.
                                            ToastUtil.showShortSnackBar(parent, resultObj.getString("message") + "");
                                        }
                                    } catch (JSONException e11) {
                                        // A response that is not valid JSON, or that has no
                                        // isSuccess or message, is reported as Network Error, and
                                        // the row is kept.
                                        e11.printStackTrace();
                                        ToastUtil.showShortSnackBar(parent, "Network Error");
                                    }
                                }
                            } else {
                                e.printStackTrace();
                                ToastUtil.showShortSnackBar(parent, "Network Error");
                            }
                        }
                    });
        }
    }

}
