/*
 * Shows the passenger results from the hosting SearchResultActivity's passengerList and routes row
 * taps to the passenger confirm or profile screens. onCreateView binds an adapter when that list
 * already has entries. Otherwise it asks the activity to run searchHaveRide and leaves the adapter
 * null until updateDataSetChanged builds it. Screens are started with request code 13 and carry
 * position, sid and searchType; onActivityResult uses the returned position to set that
 * passenger's isAlready to 1, so a later invite tap only shows a snackbar. request posts a pool
 * action for one passenger to API.poolAction and sets the same flag on success.
 */
package com.app.pooligos.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pooligos.R;
import com.app.pooligos.activity.ConfirmPoolWithPassengerActivity;
import com.app.pooligos.activity.PassengerProfileInviteActivity;
import com.app.pooligos.activity.SearchResultActivity;
import com.app.pooligos.adapter.SearchPassengerListAdapter;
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

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchPassengerFragment extends Fragment implements SearchPassengerListAdapter.OnCustomClickListener, AdapterView.OnItemClickListener {
    ListView list;
    ProgressBar progressBar;
    private LinearLayout layoutNoDataFound;
    TextView txtNoData;

    private SearchPassengerListAdapter custAdapter;

    private Context context;
    private AppPrefs pref;
    private RelativeLayout parent;
    /**
     * The same object as the activity's passengerList after onCreateView or updateDataSetChanged,
     * and the positions sent to other screens index into it.
     */
    private ArrayList<SearchPassengerBean> passengerList;

    /**
     * Reused across request calls. Gson's addProperty replaces an existing key, so each call
     * overwrites the same set of keys instead of starting from an empty body.
     */
    JsonObject jsonObject = new JsonObject();
    String searchType = "";
    private String sid = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite_sent, null);
        context = getActivity();
        pref = AppPrefs.getInstance(context);
        initView(view);
        // The host must be a SearchResultActivity, otherwise these casts throw ClassCastException.
        sid = ((SearchResultActivity) context).sid;

        passengerList = ((SearchResultActivity) getActivity()).passengerList;
        searchType = ((SearchResultActivity) getActivity()).searchType;

        // The adapter is created here only when the activity already holds passengers. With an
        // empty list the activity is asked to search, and the adapter waits for
        // updateDataSetChanged.
        if (((SearchResultActivity) getActivity()).passengerList.size() > 0) {
            if (custAdapter == null) {
                custAdapter = new SearchPassengerListAdapter(context, passengerList, this);
                list.setAdapter(custAdapter);
            } else {
                custAdapter.notifyDataSetChanged();
            }
        } else {
            ((SearchResultActivity) getActivity()).searchHaveRide();
        }

        list.setOnItemClickListener(this);

        return view;
    }

    private void reload(String msg) {
        Snackbar snackbar = Snackbar
                .make(parent, "" + msg, Snackbar.LENGTH_INDEFINITE)
                .setAction("retry", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
        snackbar.show();
        snackbar.setActionTextColor(Color.YELLOW);
    }

    /**
     * Looks up views in the shared invite-sent layout; parent anchors every snackbar shown here.
     */
    private void initView(View view) {
        list = view.findViewById(R.id.listview);
        layoutNoDataFound = view.findViewById(R.id.layoutNoDataFound);
        txtNoData = view.findViewById(R.id.txtNoData);
        parent = view.findViewById(R.id.parent);
        progressBar = view.findViewById(R.id.progress);
        txtNoData.setText("No Data Found");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Handles taps forwarded by the adapter. btnInvite opens the confirm screen unless the
     * passenger is already invited, btnFbMutual only logs, and a tap on the row opens the profile
     * screen whatever isAlready holds.
     */
    @Override
    public void onClickListener(View v, int position) {
        Log.e("callback", position + "");
        if (v.getId() == R.id.btnInvite) {
            Log.e("callback", "status");
            if (passengerList.get(position).getIsAlready() == 1) {
                ToastUtil.showShortSnackBar(parent, "already invited");
            } else {
                Intent intent = new Intent(context, ConfirmPoolWithPassengerActivity.class);
                intent.putExtra("bean", passengerList.get(position));
                intent.putExtra("position", position);
                intent.putExtra("sid", "" + sid);
                intent.putExtra("searchType", "" + searchType);
                startActivityForResult(intent, 13);
            }
        } else if (v.getId() == R.id.btnFbMutual) {
            Log.e("callback", "mutual");
        } else if (v.getId() == R.id.parent) {
            Log.e("callback", "parent");
            Intent intent = new Intent(context, PassengerProfileInviteActivity.class);
            intent.putExtra("bean", passengerList.get(position));
            intent.putExtra("position", position);
            intent.putExtra("sid", "" + sid);
            intent.putExtra("searchType", "" + searchType);
            startActivityForResult(intent, 13);
        }
    }

    /**
     * Picks up the activity's current list, builds the adapter on the first call or refreshes it,
     * then shows the list only when it has entries and the no-data layout otherwise.
     */
    public void updateDataSetChanged() {
        passengerList = ((SearchResultActivity) getActivity()).passengerList;
        Log.e("pass. list data =", "" + ((SearchResultActivity) getActivity()).passengerList.size());
        if (custAdapter == null) {
            custAdapter = new SearchPassengerListAdapter(context, passengerList, this);
            list.setAdapter(custAdapter);
        } else
            custAdapter.notifyDataSetChanged();
        if (passengerList.size() > 0) {
            list.setVisibility(View.VISIBLE);
            layoutNoDataFound.setVisibility(View.GONE);
        } else {
            list.setVisibility(View.GONE);
            layoutNoDataFound.setVisibility(View.VISIBLE);
        }
    }

    // request API
    private void request(SearchPassengerBean bean, final int position) {
        // Builds a pool-action body with action 2, from the stored user id (SpKey.UID) to this
        // passenger. sid goes into needRideId for a NeedRide search and into rideId for a HaveRide
        // search, with the other id left empty.
        final CustomProgress progress = new CustomProgress(context);

        jsonObject.addProperty("fromId", "" + pref.getData(SpKey.UID, ""));
        jsonObject.addProperty("toId", "" + bean.getUserId());

        if (searchType.equalsIgnoreCase(SpKey.NeedRide)) {
            jsonObject.addProperty("rideId", "");
            jsonObject.addProperty("action", "2");
            jsonObject.addProperty("fromType", "passenger");
            jsonObject.addProperty("toType", "passenger");
            jsonObject.addProperty("needRideId", "" + sid);
            jsonObject.addProperty("noOfSeats", "");
        } else if (searchType.equalsIgnoreCase(SpKey.HaveRide)) {
            jsonObject.addProperty("rideId", "" + sid);
            jsonObject.addProperty("action", "2");
            jsonObject.addProperty("fromType", "driver");
            jsonObject.addProperty("toType", "passenger");
            jsonObject.addProperty("needRideId", "");
            jsonObject.addProperty("noOfSeats", "");
        }

        // The request is sent only when Common.isInternetOn reports a connection; otherwise a
        // toast is shown and no progress appears.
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
                            // A non-null e means the call failed and shows Network Error. A null
                            // body shows nothing once the progress is hidden.
                            if (e == null) {
                                if (jsonString != null && jsonString != "") {
                                    Log.e("data=", "" + jsonString);
                                    JSONObject jsObj;
                                    try {
                                        jsObj = new JSONObject(jsonString);
                                        // isSuccess true marks the passenger as invited and
                                        // refreshes the rows, and the server's message is shown in
                                        // both cases. A body that cannot be parsed, or one missing
                                        // a key, shows Network Error.
                                        if (jsObj.getBoolean("isSuccess")) {
                                            ToastUtil.showShortSnackBar(parent, "" + jsObj.getString("message"));
                                            passengerList.get(position).setIsAlready(1);
                                            custAdapter.notifyDataSetChanged();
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from screens started with code 13 that return RESULT_OK together with data
        // are handled.
        if (requestCode == 13 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                // A missing position defaults to -1, so get throws and the generic catch absorbs
                // it, which skips the msg snackbar. The adapter is still refreshed below.
                passengerList.get(data.getIntExtra("position", -1)).setIsAlready(1);
                ToastUtil.showShortSnackBar(parent, data.getStringExtra("msg"));
            } catch (NegativeArraySizeException nae) {
                nae.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            custAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
