/*
 * Shows another user's pool profile and lets the current user send them a pool request. onCreate
 * reads the search-result bean, search type, sid and list position from the launching intent. It
 * then starts two independent server calls: getDriverProfile fills the views and the horizontal
 * member list through parseJsonAndSetValues, and updateStatusNew posts a status update whose reply
 * is only parsed. The request button sends a pool action, first asking with-or-without-vehicle
 * when the search type is HaveRide. On success the activity returns RESULT_OK with the position
 * and the server message to its caller.
 */
package com.app.pooligos.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.app.pooligos.R;
import com.app.pooligos.adapter.PoolWithListAdapter;
import com.app.pooligos.model.PoolMemberBean;
import com.app.pooligos.model.SearchDriverBean;
import com.app.pooligos.utils.API;
import com.app.pooligos.utils.AppPrefs;
import com.app.pooligos.utils.Common;
import com.app.pooligos.utils.HorizontalSpaceItemDecoration;
import com.app.pooligos.utils.SpKey;
import com.app.pooligos.utils.ToastUtil;
import com.app.pooligos.views.CustomProgress;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverProfileRequestActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ImgHelp, imgNext, imgPrev, imgBack, profilepic;
    private Button btnRequest;
    private RecyclerView recyclerView;
    private RatingBar ratingBar;
    private Context context;
    private TextView txtTitle, txtInfo, txtHandicap, txtNationality, txtOccupation, txtPlaceOfWork
            , txtVehicleMake, txtVehicleColor, txtFuelType, txtSeats;
    LinearLayout parent, layoutList;
    AppPrefs pref;
    PoolWithListAdapter custAdapter;
    TextView txtMsg, txtPoolWith;
    /**
     * Shared by recyclerView and scrollList; scrollList reads the completely visible positions
     * from this manager to decide where to scroll.
     */
    LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
    /**
     * pushData is read from the intent's SpKey.PushData extra; UID is not assigned anywhere in the
     * shown code.
     */
    private String UID = "", pushData = "";
    /**
     * Index supplied by the caller and echoed back in the result intent by request(); stays -1
     * when the extra is absent.
     */
    private int position = -1;
    /**
     * sid is the caller's own ride id: it is sent as poolMemberNeedRideId for NeedRide and as
     * rideId for HaveRide. searchType picks both the request flow and the rideType sent in
     * updateStatusNew.
     */
    private String sid = "", searchType = "";
    /**
     * Filled only by parseJsonAndSetValues and handed to the adapter; its size also bounds forward
     * scrolling in scrollList.
     */
    ArrayList<PoolMemberBean> poolMemberList;
    /**
     * Supplies the target userId, rideId and isAlready flag; every server call and the button
     * logic dereference it, so the launching intent must carry it.
     */
    SearchDriverBean bean;
    private JSONObject pushObject;
    Intent intent;
    private Dialog alertDialog;
    /**
     * Set by the vehicle dialog's Done button just before request() runs; request() uses it to
     * pick action 2 or 1 and to decide which user is owner.
     */
    private boolean isWithVehicle=false;
    private AlertDialog.Builder alertDialogBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_profile_request);
        context = this;
        pref = AppPrefs.getInstance(context);
        // Views are looked up right after setContentView, because the lines below use btnRequest
        // and recyclerView.
        initViews();
        pushData = getIntent().getStringExtra(SpKey.PushData);
        position = getIntent().getIntExtra("position", -1);
        sid = getIntent().getStringExtra("sid");
        searchType = getIntent().getStringExtra("searchType");
        bean = (SearchDriverBean) getIntent().getSerializableExtra("bean");

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new HorizontalSpaceItemDecoration(15));
        poolMemberList = new ArrayList<>();
        // isAlready == 1 means a request already exists: the label changes here and onClick skips
        // sending for this bean.
        if (bean.getIsAlready() == 1) {
            btnRequest.setText("Requested");
        }
        // The two calls run concurrently, each with its own progress indicator; neither waits for
        // the other.
        getDriverProfile();
        updateStatusNew();
    }

    /**
     * The dialog is kept in the alertDialog field so both listeners can dismiss it. Done copies
     * the radio state into isWithVehicle and then calls request(), so the flag is set before the
     * body is built. Cancel only dismisses, and no request is sent. If neither radio is checked,
     * Done sends the "without vehicle" variant.
     */
    private void showVehicleChooseDialog() {
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.popup_confirm_withvehicle, null);

        alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setView(promptsView);

        final RadioButton rbWith = (RadioButton) promptsView.findViewById(R.id.rbWithOwnVehicle);
        final RadioButton rbWithout = (RadioButton) promptsView.findViewById(R.id.rbWithoutOwnVehicle);

        final TextView tvDone = (TextView) promptsView.findViewById(R.id.tvDone);
        final TextView tvCancel = (TextView) promptsView.findViewById(R.id.tvCancel);
        final TextView tvPopupTitle = (TextView) promptsView.findViewById(R.id.popup_title);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rbWith.isChecked()) {
                    isWithVehicle = true;
                } else {
                    isWithVehicle = false;
                }

                request();
                alertDialog.dismiss();
            }
        });
        alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    /**
     * Binds all views and routes the back, help, arrow and request clicks to this activity's
     * onClick.
     */
    private void initViews() {
        txtVehicleMake = (TextView) findViewById(R.id.txtVehicleMake);
        txtPoolWith = (TextView) findViewById(R.id.txtPoolWithLable);
        txtVehicleColor = (TextView) findViewById(R.id.txtVehicleColor);
        txtFuelType = (TextView) findViewById(R.id.txtFuelType);
        txtSeats = (TextView) findViewById(R.id.txtSeats);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtInfo = (TextView) findViewById(R.id.txtInfo);
        txtHandicap = (TextView) findViewById(R.id.txtHandicap);
        txtNationality = (TextView) findViewById(R.id.txtNationality);
        txtOccupation = (TextView) findViewById(R.id.txtOccupation);
        txtPlaceOfWork = (TextView) findViewById(R.id.txtPlaceOfWork);
        btnRequest = (Button) findViewById(R.id.btnRequest);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        imgNext = (ImageView) findViewById(R.id.imgNext);
        imgPrev = (ImageView) findViewById(R.id.imgPrev);
        imgBack = (ImageView) findViewById(R.id.imgBack);

        ImgHelp = (ImageView) findViewById(R.id.imgHelp);
        profilepic = (ImageView) findViewById(R.id.profilePic);
        parent = (LinearLayout) findViewById(R.id.parent);
        layoutList = (LinearLayout) findViewById(R.id.layoutList);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);

        imgBack.setOnClickListener(this);
        ImgHelp.setOnClickListener(this);
        imgNext.setOnClickListener(this);
        imgPrev.setOnClickListener(this);
        btnRequest.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == btnRequest.getId()) {
            // Taps are ignored once a request exists. HaveRide searches must choose a vehicle mode
            // first; every other search type goes straight to request().
            if (bean.getIsAlready() != 1) {

                if (searchType.equalsIgnoreCase(SpKey.HaveRide)) {
                    showVehicleChooseDialog();
                } else{
                    request();
                }

            }
        } else if (v.getId() == imgBack.getId()) {
            finish();
        } else if (v.getId() == ImgHelp.getId()) {
            // The help button has no action.
        } else if (v.getId() == imgNext.getId()) {
            scrollList(1);
        } else if (v.getId() == imgPrev.getId()) {
            scrollList(0);
        }
    }

    /**
     * 0 moves the list back by one item and 1 moves it forward by one. Example: if item 2 is the
     * first completely visible item, going back scrolls to item 1, and at item 0 it only logs.
     * With 5 members and item 2 the last completely visible, going forward scrolls to 3; it stops
     * once item 4 is the last completely visible.
     */
    private void scrollList(int i) {
        switch (i) {
            case 0:
                if (layoutManager.findFirstCompletelyVisibleItemPosition() != 0)
                    recyclerView.smoothScrollToPosition(layoutManager.findFirstCompletelyVisibleItemPosition() - 1);
                else
                    Log.e("fr pos", "true");
                break;

            case 1:

                if (layoutManager.findLastCompletelyVisibleItemPosition() != (poolMemberList.size() - 1))
                    recyclerView.smoothScrollToPosition(layoutManager.findLastCompletelyVisibleItemPosition() + 1);
                else
                    Log.e("Last pos", "true");
                break;
        }
    }


    /**
     * Posts userId, rideId and isVehicle "0" to the profile endpoint with a 60-second timeout.
     * When isSuccess is true, the Result object goes to parseJsonAndSetValues; otherwise the
     * server message is shown. When offline, only a toast is shown and no request or progress
     * starts.
     */
    private void getDriverProfile() {
        final CustomProgress progress = new CustomProgress(context);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("userId", "" + bean.getUserId());
        jsonObject.addProperty("rideId", "" + bean.getRideId());
        jsonObject.addProperty("isVehicle", "0");

        if (Common.isInternetOn(context)) {
            progress.showProgress();
            AppPrefs.setStrictHostnameVerifier(context);
            Ion.with(this)
                    .load(API.profileDetails)
                    .setTimeout(60000)
                    .setJsonObjectBody(jsonObject)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String jsonString) {
                            Log.d("calllll", "callllll");
                            // The progress is hidden before any branching, so every outcome clears
                            // it, including an empty reply.
                            progress.hideProgress();
                            if (e == null) {
                                if (jsonString != null && jsonString != "") {
                                    Log.e("data=", "" + jsonString);
                                    try {

                                        JSONObject jsObj = new JSONObject(jsonString);

                                        // getBoolean throws JSONException when isSuccess is
                                        // missing or not boolean, and that lands in the catch
                                        // below as a "Network Error" snackbar.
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
     * Posts userId, rideId and a rideType code for the viewed ride to the status endpoint. The
     * reply is only parsed, so the user sees something only on a failed call or an unparsable
     * body. It uses case-sensitive equals, so a searchType that differs from HaveRide only in case
     * sends "2".
     */
    private void updateStatusNew() {

        final CustomProgress progress = new CustomProgress(context);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("userId", "" + bean.getUserId());
        jsonObject.addProperty("rideId", "" + bean.getRideId());

        // rideType: 1 = have ride, 2 = need ride
        if (searchType.equals(SpKey.HaveRide)) {
            jsonObject.addProperty("rideType", "1");
        } else {
            jsonObject.addProperty("rideType", "2");
        }
        if (Common.isInternetOn(context)) {
            progress.showProgress();
            AppPrefs.setStrictHostnameVerifier(context);
            Ion.with(this)
                    .load(API.statusUpdate)
                    .setTimeout(60000)
                    .setJsonObjectBody(jsonObject)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String jsonString) {
                            Log.d("statusUpdate", "" + jsonString);
                            progress.hideProgress();
                            if (e == null) {
                                if (jsonString != null && jsonString != "") {
                                    Log.e("data=", "" + jsonString);
                                    try {

                                        // The parsed object is not read; parsing here only routes
                                        // a malformed body into the "Network Error" catch.
                                        JSONObject jsObj = new JSONObject(jsonString);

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
     * Writes the profile into the views in order. Top-level fields use getString, so the first
     * missing key throws and leaves every later view unset. Member entries use optString, so a
     * missing name or image becomes "".
     */
    private void parseJsonAndSetValues(JSONObject result) {
        try {

            txtTitle.setText(Common.toTitleCase(result.getString("name")));

            txtHandicap.setText("" + (result.getString("isHandicap").equalsIgnoreCase("1") ? "Yes" : "No"));
            String gender = "";
            // "0" maps to Female, "1" to Male and any other value to Transgender. Example: age
            // "30", gender "1" gives "<name>, 30, Male" in txtInfo.
            if (result.getString("gender").equalsIgnoreCase("0")) {
                gender = "Female";
            } else if (result.getString("gender").equalsIgnoreCase("1")) {
               gender = "Male";
            } else {
                gender = "Transgender";
            }
            txtInfo.setText(Common.toTitleCase(result.getString("name")) + ", " + result.getString("age")
                    + ", " + gender);
            txtNationality.setText(result.getString("nationality"));
            txtOccupation.setText(result.getString("occupation"));
            txtPlaceOfWork.setText(result.getString("workPlace"));

            txtVehicleMake.setText(result.getJSONObject("ride").getString("make"));
            txtVehicleColor.setText(result.getJSONObject("ride").getString("color"));
            txtFuelType.setText(result.getJSONObject("ride").getString("fuelType"));
            // Shown as pending over total. Example: pendingSeats "2" and noOfSeats "4" display
            // "2/4".
            txtSeats.setText(result.getJSONObject("ride").getString("pendingSeats")+"/"+result.getJSONObject("ride").getString("noOfSeats"));

            // Ion fetches the image URL asynchronously into profilepic; a failed load does not
            // reach the catch below.
            Ion.with(profilepic)
                    .load(result.getString("profileImage"));


            JSONArray members = result.getJSONArray("members");

            if (members.length() > 0) {
                // Arrows appear only when more than three members exist. Example: 4 members show
                // both arrows, while 3 members hide them.
                if (members.length()>3) {
                    imgPrev.setVisibility(View.VISIBLE);
                    imgNext.setVisibility(View.VISIBLE);}
                else {
                    imgPrev.setVisibility(View.GONE);
                    imgNext.setVisibility(View.GONE);
                }
                // Each member becomes a PoolMemberBean with only the name and image set. A
                // malformed entry is skipped by the inner catch and the remaining entries are
                // still added.
                for (int i = 0; i < members.length(); i++) {
                    try {

                        PoolMemberBean poolMemberBean = new PoolMemberBean("", "", ""
                                , members.getJSONObject(i).optString("name"), "", "", "",
                                members.getJSONObject(i).optString("profileImage"), "", "", "", "", "", "", "", ""
                                , false);

                        poolMemberList.add(poolMemberBean);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // The adapter is built only after the list is complete, so the first draw already
                // shows every parsed member.
                custAdapter = new PoolWithListAdapter(this, poolMemberList);
                recyclerView.setAdapter(custAdapter);

            } else {

                // An empty members array hides both the label and the list container instead of
                // showing an empty row.
                txtPoolWith.setVisibility(View.GONE);
                layoutList.setVisibility(View.GONE);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the pool-action body. fromId is always the logged-in user and toId the viewed user.
     * NeedRide sends passenger-to-driver, action 1, one seat, the bean's rideId, and sid as the
     * need-ride id, with the current user as member and the viewed user as owner. Unlike the other
     * calls, no timeout is set here, so Ion's default applies.
     */
    private void request() {
        final CustomProgress progress = new CustomProgress(context);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("fromId", "" + pref.getData(SpKey.UID, ""));
        jsonObject.addProperty("toId", "" + bean.getUserId());
        jsonObject.addProperty("needRideId", "");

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

            // With a vehicle, the roles swap: action 2 makes the viewed user the member and the
            // current user the owner. Without one, action 1 keeps the current user as member.
            if (isWithVehicle) {
                jsonObject.addProperty("action", "2");
                jsonObject.addProperty("memberId", "" + bean.getUserId());
                jsonObject.addProperty("ownerId", "" + pref.getData(SpKey.UID, ""));
            } else {
                jsonObject.addProperty("action", "1");
                jsonObject.addProperty("memberId", "" + pref.getData(SpKey.UID, ""));
                jsonObject.addProperty("ownerId", "" + bean.getUserId());
            }

            jsonObject.addProperty("fromType", "driver");
            jsonObject.addProperty("toType", "driver");
            jsonObject.addProperty("noOfSeats", "");
            // For HaveRide the current user's ride (sid) is the rideId, and the viewed ride goes
            // into poolMemberHaveRideId.
            jsonObject.addProperty("rideId", "" + sid);
            jsonObject.addProperty("poolMemberNeedRideId", "");
            jsonObject.addProperty("poolMemberHaveRideId", "" + bean.getRideId());

        }
        // Search types other than NeedRide and HaveRide reach this point with only fromId, toId
        // and needRideId in the body.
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

                                        if (jsObj.getBoolean("isSuccess")) {

                                            // The launching intent is reused as result data, so
                                            // the caller gets its original extras plus position
                                            // and msg, which it can use to update that row.
                                            Intent intent = getIntent();
                                            intent.putExtra("position", position);
                                            intent.putExtra("msg", "" + jsObj.getString("message"));
                                            setResult(RESULT_OK, intent);
                                            finish();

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

}
