/*
 * Shows the invitations the signed-in user has sent. When the view is created, it reads the stored
 * user id and posts it as JSON with Ion to the sent-invites endpoint. Each element of the
 * response's Result array becomes an InviteSentBean in a list. The list is shown, or the no-data
 * layout when there are no rows or the server reports failure. The fragment is also the adapter's
 * click callback and receives row button taps with their position. Network and parse failures
 * raise an indefinite snackbar whose retry action runs the same fetch again, so initView must bind
 * the views before any request starts.
 */
package com.app.pooligos.fragments;

import android.content.Context;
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

import com.app.pooligos.R;
import com.app.pooligos.adapter.InviteSentListAdapter;
import com.app.pooligos.model.InviteSentBean;
import com.app.pooligos.utils.API;
import com.app.pooligos.utils.AppPrefs;
import com.app.pooligos.utils.Common;
import com.app.pooligos.utils.SpKey;
import com.app.pooligos.views.CustomProgress;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteSentFragment extends Fragment implements InviteSentListAdapter.OnCustomClickListener {
    private Context context;
    private InviteSentListAdapter custAdapter;
    /**
     * Request body shared by every call from this fragment. Properties are added to the same
     * object each time, so a repeated fetch replaces the userId value and also keeps any other key
     * set earlier.
     */
    JsonObject jsonObject = new JsonObject();
    ListView list;
    /**
     * Backing list handed to the adapter. It is cleared and refilled in place rather than
     * replaced, so the adapter built once sees the new rows after notifyDataSetChanged.
     */
    private ArrayList<InviteSentBean> inviteSentList;
    private LinearLayout layoutNoDataFound;
    private RelativeLayout parent;
    private AppPrefs pref;
    ProgressBar progressBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite_sent, null);
        context = getActivity();
        pref = AppPrefs.getInstance(context);
        inviteSentList = new ArrayList<>();
        // Resetting the adapter makes the first successful response build a new one for this
        // view's ListView, because a recreated view has a fresh list with no adapter attached.
        custAdapter = null;
        // The views must be bound before the fetch starts, because the response callback and the
        // retry snackbar use list, layoutNoDataFound and parent.
        initView(view);
        getSentInvites();
        return view;
    }

    private void getSentInvites() {
        final CustomProgress progress = new CustomProgress(context);
        // An empty string is used when no user id is stored, and the request is still sent with
        // that value.
        jsonObject.addProperty("userId", pref.getData(SpKey.UID, ""));
        // Without connectivity only a toast is shown: no progress dialog opens, no request starts,
        // and the list keeps its current state.
        if (Common.isInternetOn(context)) {
            progress.showProgress();
            AppPrefs.setStrictHostnameVerifier(context);
            // Ion, tied to this fragment, posts the JSON body and delivers the raw response string
            // to the callback below.
            Ion.with(this)
                    .load(API.sendInvitesList)
                    .setJsonObjectBody(jsonObject)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            Log.d("calllll", "callllll");
                            // Progress is hidden first so that it closes on every outcome:
                            // success, failure or an empty body.
                            progress.hideProgress();
                            if (e == null) {
                                // A null or empty body with no exception falls through without any
                                // change: the list stays as it was and no retry snackbar appears.
                                if (result != null && !result.equals("")) {
                                    Log.e("data=", "" + result);
                                    JSONObject jsObj;
                                    try {
                                        jsObj = new JSONObject(result);
                                        if (jsObj.getBoolean("isSuccess")) {
                                            // Clearing before refilling keeps a repeated fetch or
                                            // retry from doubling the rows.
                                            inviteSentList.clear();
                                            JSONArray r = jsObj.getJSONArray("Result");
                                            for (int j = 0; j < r.length(); j++) {
                                                JSONObject obj = r.getJSONObject(j);
                                                // Every key is read with getString or getInt, which
                                                // throw JSONException when the key is missing. One
                                                // incomplete element therefore ends the loop and
                                                // jumps to the catch that offers retry. The rating
                                                // is read as an int; every other field is read as a
                                                // string.
                                                inviteSentList.add(new InviteSentBean(obj.getString("poolRequestId"),
                                                        obj.getString("fromId"),
                                                        obj.getString("toId"),
                                                        obj.getString("fromType"),
                                                        obj.getString("toType"),
                                                        obj.getString("requestType"),
                                                        obj.getString("poolId"),
                                                        obj.getString("fromStatus"),
                                                        obj.getString("toStatus"),
                                                        obj.getString("name"),
                                                        obj.getString("gender"),
                                                        obj.getString("age"),
                                                        obj.getString("profileImage"),
                                                        obj.getInt("rating"),
                                                        obj.getString("isMember"),
                                                        obj.getString("source"),
                                                        obj.getString("destination"),
                                                        obj.getString("rideDate"),
                                                        obj.getString("rideTime")));
                                            }

                                            // Example: a Result array of 3 objects gives size 3,
                                            // so the adapter is created or notified and the list
                                            // is shown; an empty array gives size 0 and shows the
                                            // no-data layout instead.
                                            if (inviteSentList.size() > 0) {
                                                if (custAdapter != null) {
                                                    custAdapter.notifyDataSetChanged();
                                                } else {
                                                    // Passing this fragment as the listener routes
                                                    // button taps in each row to onClickListener below.
                                                    custAdapter = new InviteSentListAdapter(context, inviteSentList, InviteSentFragment.this);
                                                    list.setAdapter(custAdapter);
                                                }

                                                list.setVisibility(View.VISIBLE);
                                                layoutNoDataFound.setVisibility(View.GONE);
                                            } else {
                                                list.setVisibility(View.GONE);
                                                layoutNoDataFound.setVisibility(View.VISIBLE);
                                            }

                                        } else {
                                            // When isSuccess is false, the response is treated
                                            // like an empty result rather than an error, so no
                                            // retry action is offered.
                                            list.setVisibility(View.GONE);
                                            layoutNoDataFound.setVisibility(View.VISIBLE);
                                        }
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                        // Malformed JSON or a missing key is reported as a network
                                        // error, so the user gets the same retry action as for a
                                        // failed request.
                                        reload("Network Error");
                                    }
                                }
                            } else {
                                reload("Network Error");
                                e.printStackTrace();
                            }
                        }
                    });
        } else Common.showToast(context, "No Internet Available");
    }

    /**
     * Shows message s in an indefinite snackbar anchored to the parent layout. It stays until it
     * is dismissed or its retry action calls getSentInvites again with the shared request body.
     */
    private void reload(String s) {
        Snackbar snackbar = Snackbar
                .make(parent, "" + s, Snackbar.LENGTH_INDEFINITE)
                .setAction("retry", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getSentInvites();
                    }
                });


        snackbar.show();
        snackbar.setActionTextColor(Color.YELLOW);
    }

    private void initView(final View view) {
        list = (ListView) view.findViewById(R.id.listview);
        layoutNoDataFound = (LinearLayout) view.findViewById(R.id.layoutNoDataFound);
        parent = (RelativeLayout) view.findViewById(R.id.parent);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        // The layout's own progress bar is kept hidden; loading is shown through CustomProgress
        // instead.
        progressBar.setVisibility(View.GONE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Adapter callback for a tapped button inside row pos; the view id decides the branch, and
     * both branches only log.
     */
    @Override
    public void onClickListener(View v, int pos) {
        Log.e("callback", "" + pos);
        if (v.getId() == R.id.btnStatus) {
            Log.e("callback", "status");
        } else if (v.getId() == R.id.btnFbMutual) {
            Log.e("callback", "mutual");
        }
    }



    /**
     * Posts to the sent-invites endpoint using the shared jsonObject with a fixed userId. The next
     * getSentInvites call overwrites that userId with the stored one.
     */
    private void setAction(){
        final CustomProgress progress = new CustomProgress(context);
        jsonObject.addProperty("userId", "5");
        if (Common.isInternetOn(context)) {
            progress.showProgress();
            AppPrefs.setStrictHostnameVerifier(context);
            Ion.with(this)
                    .load(API.sendInvitesList)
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
                                    JSONObject jsObj;
                                    try {
                                        jsObj = new JSONObject(result);
                                        if (jsObj.getBoolean("isSuccess")) {
                                            jsObj.getJSONArray("Result");

                                        }
                                    }catch (JSONException e1) {
                                        e1.printStackTrace();
                                        reload("Network Error");
                                    }

                                }
                            } else {
                                reload("Network Error");
                                e.printStackTrace();
                            }
                        }
                    });}
        else Common.showToast(context, "No Internet Available");
    }
}
