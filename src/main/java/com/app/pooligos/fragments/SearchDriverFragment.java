/*
 * Lists the drivers found by the hosting search screen and lets the user ask to pool with one of
 * them. The fragment reads the search id, search type and driver list directly from
 * SearchResultActivity, so it depends on being hosted there. When the activity's list is empty, it
 * asks the activity to run the search, and the activity later pushes results through
 * updateDataSetChanged. Row button taps arrive in onClickListener, which opens the confirmation or
 * profile screen with request code 12, sometimes after a with/without-vehicle dialog.
 * onActivityResult then marks the returned row as already requested. request posts a pool action
 * directly, building its body in the shared jsonObject.
 */
package com.app.pooligos.fragments;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pooligos.R;
import com.app.pooligos.activity.ConfirmPoolWithDriverActivity;
import com.app.pooligos.activity.DriverProfileRequestActivity;
import com.app.pooligos.activity.SearchResultActivity;
import com.app.pooligos.adapter.SearchDriverListAdapter;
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

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchDriverFragment extends Fragment implements SearchDriverListAdapter.OnCustomClickListener, AdapterView.OnItemClickListener {
    private Context context;
    private SearchDriverListAdapter custAdapter;
    /**
     * Shared request body. request adds keys to it on every call, so a later call replaces values
     * for the same keys and keeps any key that its branch does not set.
     */
    JsonObject jsonObject = new JsonObject();
    ListView list;
    TextView txtNoData;
    private ArrayList<SearchDriverBean> driverList;
    private LinearLayout layoutNoDataFound;
    private RelativeLayout parent;
    private AppPrefs pref;
    ProgressBar progressBar;
    Intent intent;
    /**
     * Copied from the hosting activity in onCreateView. It is compared case-insensitively against
     * SpKey.NeedRide and SpKey.HaveRide to choose between a passenger request and a driver
     * request.
     */
    private String searchType = "";
    /**
     * Search id from the activity. It is passed to every launched screen as a string and is used
     * as rideId in driver-to-driver requests.
     */
    private String sid = "";
    private TextView txtTitle, txtNationality, txtOccupation, txtPlaceOfWork, txtHandicap, txtInfo;
    private RatingBar ratingBar;
    private PopupWindow popupWindow;
    private AlertDialog alertDialog;
    private AlertDialog.Builder alertDialogBuilder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the sent-invites layout, so the same listview, layoutNoDataFound, txtNoData,
        // parent and progress ids are bound in initView.
        View view = inflater.inflate(R.layout.fragment_invite_sent, null);
        context = getActivity();
        pref = AppPrefs.getInstance(context);
        // The cast throws ClassCastException under any other host activity. The activity's sid,
        // searchType and driverList must already be set when this view is created.
        sid = ((SearchResultActivity) context).sid;
        driverList = new ArrayList<>();
        initView(view);

        searchType = ((SearchResultActivity) getActivity()).searchType;

        // When results are already loaded, the activity's list is adopted. Otherwise the activity
        // is asked to search, and its results arrive later through updateDataSetChanged.
        if (((SearchResultActivity) getActivity()).driverList.size() > 0) {
            driverList = ((SearchResultActivity) getActivity()).driverList;
        } else {
            ((SearchResultActivity) getActivity()).searchNeedRide();
        }
        // custAdapter starts null on a new fragment instance, so this branch hands the adapter the
        // activity's own list object, the same one the activity fills.
        if (custAdapter == null) {
            driverList = ((SearchResultActivity) getActivity()).driverList;
            custAdapter = new SearchDriverListAdapter(context, driverList, this);
            list.setAdapter(custAdapter);
        } else {
            custAdapter.notifyDataSetChanged();
        }
        list.setOnItemClickListener(this);
        return view;
    }

    /**
     * Shows message s on the parent layout in a snackbar with a yellow retry action that stays
     * until it is dismissed.
     */
    private void reload(String s) {
        Snackbar snackbar = Snackbar
                .make(parent, "" + s, Snackbar.LENGTH_INDEFINITE)
                .setAction("retry", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

        snackbar.show();
        snackbar.setActionTextColor(Color.YELLOW);
    }

    private void initView(final View view) {
        list = (ListView) view.findViewById(R.id.listview);
        layoutNoDataFound = (LinearLayout) view.findViewById(R.id.layoutNoDataFound);
        txtNoData = (TextView) view.findViewById(R.id.txtNoData);
        parent = (RelativeLayout) view.findViewById(R.id.parent);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        // The no-data text is fixed here; updateDataSetChanged switches that layout's visibility.
        txtNoData.setText("No Data Found");
    }

    /**
     * Shows a focusable drop-down below v with with-vehicle and without-vehicle options. Each
     * option builds a ConfirmPoolWithDriverActivity intent for the row at position, and the two
     * differ only in isWithVehicle.
     */
    private void showVehicleSelectionPopup(final View v, final int position) {

        popupWindow = new PopupWindow(getActivity());
        View tmpView = getActivity().getLayoutInflater().inflate(R.layout.spiner_popup_layout, null);

        popupWindow.setFocusable(true);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(tmpView);
        popupWindow.showAsDropDown(v, 0, 0);
        TextView withVehicle = (TextView) tmpView.findViewById(R.id.txtWithVehicle);
        TextView withoutVehicle = (TextView) tmpView.findViewById(R.id.txtWithoutVehicle);
        withVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ConfirmPoolWithDriverActivity.class);
                intent.putExtra("bean", driverList.get(position));
                intent.putExtra("position", position);
                intent.putExtra("sid", "" + sid);
                intent.putExtra("searchType", searchType + "");
                intent.putExtra("isWithVehicle", true);
            }
        });
        withoutVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ConfirmPoolWithDriverActivity.class);
                intent.putExtra("bean", driverList.get(position));
                intent.putExtra("position", position);
                intent.putExtra("sid", "" + sid);
                intent.putExtra("searchType", searchType + "");
                intent.putExtra("isWithVehicle", false);
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Dispatches on the id of the view tapped inside row pos. For the request button, a row whose
     * isAlready is 1 only gets a snackbar. Otherwise a need-ride search goes straight to
     * confirmation, and any other search type asks first through the vehicle dialog. Tapping the
     * row's parent view opens the driver's profile. Both screens use request code 12, so
     * onActivityResult handles their results the same way.
     */
    @Override
    public void onClickListener(View v, int pos) {
        Log.e("callback", "" + pos);
        if (v.getId() == R.id.btnRequest) {
            Log.e("callback", "status");
            if (driverList.get(pos).getIsAlready() == 1) {
                ToastUtil.showShortSnackBar(parent, "already requested");
            } else {
                if (searchType.equalsIgnoreCase(SpKey.NeedRide)) {
                    Intent intent = new Intent(context, ConfirmPoolWithDriverActivity.class);
                    intent.putExtra("bean", driverList.get(pos));
                    intent.putExtra("position", pos);
                    intent.putExtra("sid", "" + sid);
                    intent.putExtra("searchType", searchType + "");
                    // In a need-ride search the user is the passenger, as request also shows with
                    // fromType passenger, so isWithVehicle is always false here.
                    intent.putExtra("isWithVehicle", false);

                    startActivityForResult(intent, 12);
                } else {
                    showVehicleChooseDialog(pos);
                }
            }
        } else if (v.getId() == R.id.btnFbMutual) {
            Log.e("callback", "mutual");
        } else if (v.getId() == R.id.parent) {
            Log.e("parent", "call");
            Intent intent = new Intent(context, DriverProfileRequestActivity.class);
            intent.putExtra("bean", driverList.get(pos));
            intent.putExtra("position", pos);
            intent.putExtra("sid", "" + sid);
            intent.putExtra("searchType", searchType + "");
            intent.putExtra("isWithVehicle", false);

            startActivityForResult(intent, 12);
        }
    }

    /**
     * Whole-row clicks only log; navigation for a row goes through the adapter callback on
     * R.id.parent instead.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.e("me clicked", "true");
    }

    /**
     * Builds a dialog from popup_confirm_withvehicle. Done launches confirmation for row pos with
     * isWithVehicle true only if the with-vehicle radio button is checked; any other state,
     * including neither button checked, counts as without. Done then dismisses the dialog, while
     * Cancel only dismisses it.
     */
    private void showVehicleChooseDialog(final int pos) {
        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.popup_confirm_withvehicle, null);
        alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setView(promptsView);
        final RadioButton rbWith = (RadioButton) promptsView.findViewById(R.id.rbWithOwnVehicle);
        final RadioButton rbWithout = (RadioButton) promptsView.findViewById(R.id.rbWithoutOwnVehicle);
        final TextView tvDone = (TextView) promptsView.findViewById(R.id.tvDone);
        final TextView tvCancel = (TextView) promptsView.findViewById(R.id.tvCancel);
        final TextView popupTitle = (TextView) promptsView.findViewById(R.id.popup_title);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // alertDialog is assigned further down, before show, so it is already set by the
                // time either button can be clicked.
                alertDialog.dismiss();
            }
        });
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rbWith.isChecked()) {
                    Intent intent = new Intent(context, ConfirmPoolWithDriverActivity.class);
                    intent.putExtra("bean", driverList.get(pos));
                    intent.putExtra("position", pos);
                    intent.putExtra("sid", "" + sid);
                    intent.putExtra("searchType", searchType + "");
                    intent.putExtra("isWithVehicle", true);
                    startActivityForResult(intent, 12);
                } else {
                    Intent intent = new Intent(context, ConfirmPoolWithDriverActivity.class);
                    intent.putExtra("bean", driverList.get(pos));
                    intent.putExtra("position", pos);
                    intent.putExtra("sid", "" + sid);
                    intent.putExtra("searchType", searchType + "");
                    intent.putExtra("isWithVehicle", false);
                    startActivityForResult(intent, 12);
                }
                alertDialog.dismiss();


            }
        });
        alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setCancelable(true);
        alertDialog.show();

    }


    /**
     * Posts a pool action for the driver in bean. In a need-ride search, the user is a passenger
     * asking for one seat on the bean's ride with action 1. In a have-ride search both sides are
     * drivers and rideId is this search's sid. For example, a have-ride search with isVehicle true
     * sends action 2, fromType driver, toType driver, noOfSeats empty and rideId sid. If
     * searchType matches neither, only fromId, toId and needRideId are set here, and the other
     * keys keep the values from earlier calls.
     */
    private void request(final SearchDriverBean bean, final int position, boolean isVehicle) {
        final CustomProgress progress = new CustomProgress(context);
        jsonObject.addProperty("fromId", "" + pref.getData(SpKey.UID, ""));
        jsonObject.addProperty("toId", "" + bean.getUserId());
        jsonObject.addProperty("needRideId", "");
        if (searchType.equalsIgnoreCase(SpKey.NeedRide)) {
            jsonObject.addProperty("action", "1");
            jsonObject.addProperty("fromType", "passenger");
            jsonObject.addProperty("toType", "driver");
            jsonObject.addProperty("noOfSeats", "1");
            jsonObject.addProperty("rideId", "" + bean.getRideId());
        } else if (searchType.equalsIgnoreCase(SpKey.HaveRide)) {
            if (isVehicle) {
                jsonObject.addProperty("action", "2");
            } else {
                jsonObject.addProperty("action", "1");
            }
            jsonObject.addProperty("fromType", "driver");
            jsonObject.addProperty("toType", "driver");
            jsonObject.addProperty("noOfSeats", "");
            jsonObject.addProperty("rideId", "" + sid);
        }
        // Offline, only a toast is shown; nothing is sent and no row changes.
        if (Common.isInternetOn(context)) {
            progress.showProgress();
            AppPrefs.setStrictHostnameVerifier(context);
            Ion.with(this)
                    .load(API.poolAction)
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
                                        // On success the row at position gets isAlready set to 1,
                                        // so a second tap on its request button only shows
                                        // "already requested".
                                        if (jsObj.getBoolean("isSuccess")) {
                                            ToastUtil.showShortSnackBar(parent, "" + jsObj.getString("message"));
                                            driverList.get(position).setIsAlready(1);
                                            custAdapter.notifyDataSetChanged();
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
        } else Common.showToast(context, "No Internet Available");
    }

    /**
     * Called once the activity's search has finished. It points driverList at the activity's
     * current list and creates the adapter if none exists yet; an existing adapter is only
     * notified and keeps the list object it was built with. The list size then picks the layout:
     * for example, 0 drivers hides the list and shows the no-data layout.
     */
    public void updateDataSetChanged() {
        driverList = ((SearchResultActivity) getActivity()).driverList;
        Log.e("Driver list data =", "" + ((SearchResultActivity) getActivity()).driverList.size());
        if (custAdapter == null) {
            custAdapter = new SearchDriverListAdapter(context, driverList, this);
            list.setAdapter(custAdapter);
        } else {
            custAdapter.notifyDataSetChanged();
        }

        if (driverList.size() > 0) {
            list.setVisibility(View.VISIBLE);
            layoutNoDataFound.setVisibility(View.GONE);
        } else {
            list.setVisibility(View.GONE);
            layoutNoDataFound.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 12 is the request code used when launching both the confirmation screen and the profile
        // screen.
        if (requestCode == 12) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    try {
                        // A missing position extra yields -1, so get throws
                        // IndexOutOfBoundsException. The generic catch absorbs it, no row is
                        // flagged and no message is shown.
                        int pos = data.getIntExtra("position", -1);
                        driverList.get(pos).setIsAlready(1);
                        ToastUtil.showShortSnackBar(parent, data.getStringExtra("msg"));
                    } catch (NegativeArraySizeException nae) {
                        nae.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs whether or not a row was flagged, so the list redraws after any OK
                    // result that carried data.
                    custAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
