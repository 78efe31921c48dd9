/*
 * Loads the pool invites the current user has received from the server, shows them in a list, and
 * sends the user's accept or reject reply. onCreateView binds views, starts the asynchronous fetch
 * and attaches an adapter over inviteReceivedList. The fetch callback and both reply paths update
 * that same list in place and refresh the adapter. Row buttons come back through onClickListener.
 * Accept and reject send action 4 or 5 only while the invite's toStatus is "0". A row tap opens a
 * driver or passenger profile under request code 15, and onActivityResult applies the outcome from
 * that screen. After an accept in which the server reports that all members accepted, an
 * acknowledgement "1" is written to Firebase under each affected user id. Failed loads offer a
 * snackbar retry.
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

import com.app.pooligos.R;
import com.app.pooligos.activity.DriverProfileActivity;
import com.app.pooligos.activity.PassengerProfileActivity;
import com.app.pooligos.adapter.InviteReceivedListAdapter;
import com.app.pooligos.model.InviteReceivedBean;
import com.app.pooligos.utils.API;
import com.app.pooligos.utils.AppPrefs;
import com.app.pooligos.utils.Common;
import com.app.pooligos.utils.FirebaseKey;
import com.app.pooligos.utils.SpKey;
import com.app.pooligos.utils.ToastUtil;
import com.app.pooligos.views.CustomProgress;
import com.firebase.client.Firebase;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the pool invites the user has received and lets the user accept or reject them.
 */
public class InviteReceivedFragment extends Fragment implements InviteReceivedListAdapter.OnCustomClickListener {
    /**
     * The host activity, cached in onCreateView and used for prefs, progress dialogs, intents and
     * toasts.
     */
    private Context context;

    ListView list;
    ProgressBar progressBar;
    private InviteReceivedListAdapter custAdapter;
    /**
     * The one list instance shared with the adapter; it is mutated in place, so
     * notifyDataSetChanged is enough to show changes.
     */
    private ArrayList<InviteReceivedBean> inviteReceivedList;
    private LinearLayout layoutNoDataFound;
    private RelativeLayout parent;
    private AppPrefs pref;


    /**
     * Root reference for the acknowledgement writes in sendAcknowladgeToFirebase.
     */
    Firebase mFire = new Firebase(API.FIREBASE_CHAT_URL);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite_received, null);
        context = getActivity();
        pref = AppPrefs.getInstance(context);
        inviteReceivedList = new ArrayList<>();
        // Views must be bound before the fetch, since its callback touches list, layoutNoDataFound
        // and parent.
        initView(view);
        getReceivedInvites();
        // The callback also builds the adapter when custAdapter is still null, so results work
        // whether they arrive before or after this line.
        custAdapter = new InviteReceivedListAdapter(context, inviteReceivedList, InviteReceivedFragment.this);
        list.setAdapter(custAdapter);
        return view;
    }

    private void getReceivedInvites() {
        final CustomProgress progress = new CustomProgress(context);
        JsonObject jsonObject = new JsonObject();
        // The request body is {"userId": <stored UID>}; the UID falls back to "" when none is
        // stored.
        jsonObject.addProperty("userId", pref.getData(SpKey.UID, ""));
        // When offline, only a toast is shown; no request is made and the list is left as it was.
        if (Common.isInternetOn(context)) {
            progress.showProgress();
            Ion.with(this)
                    .load(API.receivedInvitesList)
                    .setJsonObjectBody(jsonObject)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String data) {
                            Log.d("calllll", "callllll");
                            progress.hideProgress();
                            if (e == null) {
                                // A null or empty body with no error does nothing further: the
                                // progress is already hidden and no retry is offered.
                                if (data != null && !data.isEmpty()) {
                                    Log.e("data=", "" + data);
                                    try {
                                        JSONObject jsObj = new JSONObject(data);
                                        if (jsObj.getBoolean("isSuccess")) {
                                            JSONArray resultArray = jsObj.getJSONArray("Result");
                                            // The list is filled anew, so a retry does not add to
                                            // what a failed load left.
                                            inviteReceivedList.clear();
                                            for (int i = 0; i < resultArray.length(); i++) {
                                                JSONObject obj = resultArray.getJSONObject(i);
                                                // Stays "" when the user is the invite's toId.
                                                // Otherwise it comes from the decisions entry whose
                                                // userId matches the user. For example, with toId
                                                // "7" and user "9", the entry with userId "9"
                                                // supplies membersDecisionId.
                                                String memberDecisionId = "";
                                                if (!obj.getString("toId").equalsIgnoreCase(pref.getData(SpKey.UID, ""))) {
                                                    JSONArray decisionArray = obj.getJSONArray("decisions");
                                                    for (int j = 0; j < decisionArray.length(); j++) {
                                                        if (decisionArray.getJSONObject(j).getString("userId").equalsIgnoreCase(pref.getData(SpKey.UID, ""))) {
                                                            memberDecisionId = decisionArray.getJSONObject(j).getString("membersDecisionId");
                                                            break;
                                                        }
                                                    }
                                                }
                                                // Every key here is required; a missing one throws
                                                // JSONException, skips the rest of the array and
                                                // offers a retry.
                                                inviteReceivedList.add(new InviteReceivedBean(obj.getString("poolRequestId"), obj.getString("fromId"), obj.getString("toId"), obj.getString("fromType")
                                                        , obj.getString("toType"), obj.getString("requestType"), obj.getString("poolId"), obj.getString("fromStatus"), obj.getString("name")
                                                        , obj.getString("gender"), obj.getString("age"), obj.getString("profileImage"), obj.getInt("rating"), obj.getString("toStatus")
                                                        , memberDecisionId, obj.getString("isPragnant"), obj.getString("isLuggage"), obj.getString("isShoulderBag")
                                                        , obj.getString("isTrolleyBag"), obj.getString("isSuitcase"), obj.getString("isHandBag"), obj.getString("isHandicap")
                                                        , obj.getString("rideId"), obj.getString("source"), obj.getString("destination"), obj.getString("rideDate")
                                                        , obj.getString("rideTime")));
                                            }//for
                                            // The adapter is reused if it exists, so the ListView
                                            // keeps the same adapter across retries.
                                            if (inviteReceivedList.size() > 0) {
                                                if (custAdapter != null) {
                                                    custAdapter.notifyDataSetChanged();
                                                } else {
                                                    custAdapter = new InviteReceivedListAdapter(context, inviteReceivedList, InviteReceivedFragment.this);
                                                    list.setAdapter(custAdapter);
                                                }
                                                list.setVisibility(View.VISIBLE);
                                                layoutNoDataFound.setVisibility(View.GONE);
                                            } else {
                                                // A successful reply with an empty Result swaps the
                                                // list for the no-data layout.
                                                list.setVisibility(View.GONE);
                                                layoutNoDataFound.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            // When isSuccess is false, the list is hidden and the
                                            // no-data layout is shown, but earlier items stay in
                                            // inviteReceivedList.
                                            list.setVisibility(View.GONE);
                                            layoutNoDataFound.setVisibility(View.VISIBLE);
                                        }
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                        // Malformed JSON, or a missing key, is reported like a
                                        // network failure and offers the retry snackbar.
                                        reload("Network Error");
                                    }//catch
                                }//null check
                            } else {
                                reload("Network Error");
                                e.printStackTrace();
                            }//else
                        }
                    });//Ion
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }
            });

        } else {
            Common.showToast(context, "No Internet Available");
        }
    }

    /**
     * Shows a long snackbar on parent whose "retry" action runs getReceivedInvites again from the
     * start, with a fresh progress dialog and a fresh request.
     */
    private void reload(String msg) {
        final Snackbar snackbar = Snackbar.make(parent, "" + msg, Snackbar.LENGTH_LONG);
        snackbar.setAction("retry", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getReceivedInvites();
            }
        });
        snackbar.show();
        snackbar.setActionTextColor(Color.YELLOW);
    }

    /**
     * Writes the string ack under USER_ACKNOWLEDGE/<userid>, replacing any value already stored at
     * that path.
     */
    private void sendAcknowladgeToFirebase(String userid, String ack) {
        if (mFire != null) {
            mFire.child(FirebaseKey.USER_ACKNOWLEDGE).child(userid).setValue("" + ack);
        }
    }

    private void initView(View view) {
        list = (ListView) view.findViewById(R.id.listview);
        layoutNoDataFound = (LinearLayout) view.findViewById(R.id.layoutNoDataFound);
        parent = (RelativeLayout) view.findViewById(R.id.parent);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Dispatches on the clicked child's id. Accept and reject reply only when toStatus is "0"; "1"
     * and "2" show an already-decided notice, and any other status only logs.
     */
    @Override
    public void onClickListener(View v, int position) {
        Log.e("callback", "" + position);
        if (v.getId() == R.id.btnAccept) {
            if (inviteReceivedList.get(position).getToStatus().equalsIgnoreCase("0")) {
                sentReply(inviteReceivedList.get(position), 4, position);
            } else if (inviteReceivedList.get(position).getToStatus().equalsIgnoreCase("1")) {
                ToastUtil.showShortSnackBar(parent, "already accepted");
            } else if (inviteReceivedList.get(position).getToStatus().equalsIgnoreCase("2")) {
                ToastUtil.showShortSnackBar(parent, "already rejected");
            }
            Log.e("callback", "ACCEPT");
        } else if (v.getId() == R.id.btnReject) {
            if (inviteReceivedList.get(position).getToStatus().equalsIgnoreCase("0")) {
                sentReply(inviteReceivedList.get(position), 5, position);
            } else if (inviteReceivedList.get(position).getToStatus().equalsIgnoreCase("1")) {
                ToastUtil.showShortSnackBar(parent, "already accepted");
            } else if (inviteReceivedList.get(position).getToStatus().equalsIgnoreCase("2")) {
                ToastUtil.showShortSnackBar(parent, "already rejected");
            }
            Log.e("callback", "REJECT");
        } else if (v.getId() == R.id.parent) {
            // A fromType of "driver", in any case, opens the driver profile, and anything else
            // opens the passenger profile. Both get the bean and its position, so the result can
            // update the same row.
            if (inviteReceivedList.get(position).getFromType().equalsIgnoreCase("driver")) {
                Intent intent = new Intent(context, DriverProfileActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("bean", inviteReceivedList.get(position));
                // Request code 15 is the one onActivityResult checks for.
                startActivityForResult(intent, 15);
            } else {
                Intent intent = new Intent(context, PassengerProfileActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("bean", inviteReceivedList.get(position));
                startActivityForResult(intent, 15);
            }
        }
    }

    /**
     * Posts the user's decision on one invite. Action 4 is sent from accept and 5 from reject. On
     * success it updates that row's toStatus and may send Firebase acknowledgements. Every value
     * is sent as a string.
     */
    private void sentReply(InviteReceivedBean bean, final int action, final int position) {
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
        // isMember is "0" when the user is the invite's toId and "1" otherwise, mirroring how
        // getReceivedInvites sets membersDecisionId only in the second case.
        if (bean.getToId().equalsIgnoreCase(pref.getData(SpKey.UID, "")))
            jsonObject.addProperty("isMember", "0");
        else
            jsonObject.addProperty("isMember", "1");
        // Offline, the body is built but never sent; only a toast is shown.
        if (Common.isInternetOn(context)) {
            progress.showProgress();
            Ion.with(this)
                    .load(API.poolReply)
                    .setJsonObjectBody(jsonObject)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String data) {
                            Log.d("calllll", "callllll");
                            progress.hideProgress();
                            if (e == null) {
                                if (data != null && !data.isEmpty()) {
                                    Log.e("data=", "" + data);
                                    try {
                                        JSONObject jsObj = new JSONObject(data);
                                        if (jsObj.getBoolean("isSuccess")) {
                                            ToastUtil.showShortSnackBar(parent, "" + jsObj.getString("message"));
                                            // Accept marks the row "1" and sets the isNewAdded
                                            // preference before the member array is read.
                                            if (action == 4) {
                                                inviteReceivedList.get(position).setToStatus("1");
                                                pref.putData(SpKey.isNewAdded, true);
                                                JSONArray memberArray = jsObj.getJSONArray("Result");
                                                // Acknowledgements go out only when the first Result
                                                // entry has allAccepted "1". An empty Result throws
                                                // JSONException, which is caught below.
                                                if (memberArray.getJSONObject(0).get("allAccepted").toString().equalsIgnoreCase("1")) {
                                                    for (int i = 0; i < jsObj.getJSONArray("Result").length(); i++) {
                                                        // Each other member is acknowledged by memberId,
                                                        // while the user's own entry acknowledges its
                                                        // requesterId. For example, with Result [{memberId
                                                        // "9", requesterId "3"}, {memberId "5"}] and user
                                                        // "9", "1" is written under "3" and "5".
                                                        if (!memberArray.getJSONObject(i).getString("memberId").equalsIgnoreCase(pref.getData(SpKey.UID,""))) {
                                                            sendAcknowladgeToFirebase(memberArray.getJSONObject(i).getString("memberId"), "1");
                                                        }
                                                        else
                                                        {
                                                            sendAcknowladgeToFirebase(memberArray.getJSONObject(i).getString("requesterId"), "1");
                                                        }
                                                    }
                                                }
                                            } else if (action == 5) {
                                                inviteReceivedList.get(position).setToStatus("2");

                                            }


                                            // Refreshes the list so the changed row shows its new
                                            // status.
                                            custAdapter.notifyDataSetChanged();
                                        } else {
                                            // When isSuccess is false, the server's message is
                                            // shown and the row is left unchanged.
                                            ToastUtil.showShortSnackBar(parent, "" + jsObj.getString("message"));
                                        }
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                        ToastUtil.showShortSnackBar(parent, "Network Error");
                                    }//catch
                                }//null check
                            } else {
                                ToastUtil.showShortSnackBar(parent, "Network Error");
                                e.printStackTrace();
                            }//else
                        }
                    });//Ion
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }
            });

        } else {
            Common.showToast(context, "No Internet Available");
        }
    }

    /**
     * Handles the profile screen's outcome only for request code 15 with RESULT_OK and non-null
     * data. It reads the extras position, action (4 or 5), Result (a JSON array string) and msg.
     * Accept follows the same acknowledgement rule as sentReply and additionally acknowledges the
     * invite's fromId. Any exception is only printed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing position extra stays -1, so the list lookup throws and the catch below handles it.
        if (requestCode == 15) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    try {
                        int position = data.getIntExtra("position", -1);
                        int action = data.getIntExtra("action", -1);
                        if (action == 4) {
                            inviteReceivedList.get(position).setToStatus("1");
                            pref.putData(SpKey.isNewAdded, true);
                            JSONArray memberArray = new JSONArray(data.getStringExtra("Result"));
                            // The same allAccepted check as in sentReply, applied to the array the
                            // profile screen passed back.
                            if (memberArray.getJSONObject(0).get("allAccepted").toString().equalsIgnoreCase("1")) {
                                for (int i = 0; i < memberArray.length(); i++) {
                                    if (!memberArray.getJSONObject(i).getString("memberId").equalsIgnoreCase(pref.getData(SpKey.UID,""))) {
                                        sendAcknowladgeToFirebase(memberArray.getJSONObject(i).getString("memberId"), "1");
                                    }
                                    else
                                    {
                                        sendAcknowladgeToFirebase(memberArray.getJSONObject(i).getString("requesterId"), "1");
                                    }
                                }
                            }
                            // This extra acknowledgement to the sender is sent on every accept,
                            // whether or not all members accepted.
                            sendAcknowladgeToFirebase(inviteReceivedList.get(position).getFromId(), "1");
                        } else if (action == 5) {
                            inviteReceivedList.get(position).setToStatus("2");
                        }
                    } catch (NegativeArraySizeException nae) {
                        nae.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The finally block always refreshes the list and shows msg, even when the
                        // update above failed part way.
                        custAdapter.notifyDataSetChanged();
                        ToastUtil.showShortSnackBar(parent, data.getStringExtra("msg"));
                    }
                }
            }
        }
    }
}
