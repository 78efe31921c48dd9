/*
 * Shows the mixed search-result list held by the hosting SearchResultActivity, where each item is
 * either a passenger bean or a driver bean, and routes taps on it to confirm or profile screens.
 * onCreateView binds an adapter to the activity's list, or asks the activity to run searchNewRide;
 * updateDataSetChanged later rebinds the list and toggles the empty-state view. Each launched
 * screen uses request code 14 and receives the item's position, sid and searchType.
 * onActivityResult reads the position back and sets that item's isAlready flag to 1, so a second
 * tap only shows an "already" snackbar. For drivers outside a NeedRide search,
 * showVehicleChooseDialog sits between the tap and the confirm screen.
 */
package com.app.pooligos.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pooligos.R;
import com.app.pooligos.activity.ConfirmPoolWithDriverActivity;
import com.app.pooligos.activity.ConfirmPoolWithPassengerActivity;
import com.app.pooligos.activity.DriverProfileRequestActivity;
import com.app.pooligos.activity.PassengerProfileInviteActivity;
import com.app.pooligos.activity.SearchResultActivity;
import com.app.pooligos.adapter.SearchNewListAdapter;
import com.app.pooligos.model.SearchDriverBean;
import com.app.pooligos.model.SearchPassengerBean;
import com.app.pooligos.utils.AppPrefs;
import com.app.pooligos.utils.SpKey;
import com.app.pooligos.utils.ToastUtil;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class SearchNewFragment extends Fragment implements SearchNewListAdapter.OnCustomClickListener {
    ListView list;
    ProgressBar progressBar;
    private LinearLayout layoutNoDataFound;
    TextView txtNoData;

    private SearchNewListAdapter custAdapter;

    private Context context;
    private AppPrefs pref;
    private RelativeLayout parent;
    /**
     * Becomes the activity's own list object once onCreateView or updateDataSetChanged has run,
     * and the positions passed to other screens index into it.
     */
    private ArrayList<Object> newList;

    JsonObject jsonObject = new JsonObject();
    /**
     * searchType and sid are copied from the activity once, then forwarded as string extras to
     * every screen started from here.
     */
    private String searchType = "";
    private String sid = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite_sent, null);
        context = getActivity();
        pref = AppPrefs.getInstance(context);
        // The host must be a SearchResultActivity, otherwise these casts throw ClassCastException.
        searchType = ((SearchResultActivity) getActivity()).searchType;
        sid = ((SearchResultActivity) context).sid;
        newList = new ArrayList<>();

        initView(view);

        // A non-empty activity list is reused as it is. An empty one makes the activity start a
        // search, whose results have to reach this view later through updateDataSetChanged.
        if (((SearchResultActivity) getActivity()).newList.size() > 0) {
            newList = ((SearchResultActivity) getActivity()).newList;
        } else {
            ((SearchResultActivity) getActivity()).searchNewRide();
        }

        // On a fresh view the adapter is null, so newList is pointed at the activity's list object
        // and the adapter reads that same list; in-place changes then show on
        // notifyDataSetChanged.
        if (custAdapter == null) {
            newList = ((SearchResultActivity) getActivity()).newList;
            custAdapter = new SearchNewListAdapter(context, newList, this);
            list.setAdapter(custAdapter);
        } else {
            custAdapter.notifyDataSetChanged();
        }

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
     * Looks up views in the shared invite-sent layout; parent is the anchor for every snackbar
     * this class shows.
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
     * Dispatches a row tap by item type and by the id of the tapped view. Passenger items react to
     * btnInvite, btnFbMutual (log only) and the row itself. Any item that is not a passenger bean
     * is cast to SearchDriverBean and reacts to btnRequest and the row.
     */
    @Override
    public void onClickListener(View v, int position) {
        Log.e("callback", position + "");

        if (newList.get(position) instanceof SearchPassengerBean) {
            if (v.getId() == R.id.btnInvite) {
                Log.e("callback", "status");
                // isAlready equal to 1 marks an item as already invited, as onActivityResult sets
                // it after a confirmed result, and it blocks opening the confirm screen again.
                if (((SearchPassengerBean) newList.get(position)).getIsAlready() == 1) {
                    ToastUtil.showShortSnackBar(parent, "already invited");
                } else {
                    Intent intent = new Intent(context, ConfirmPoolWithPassengerActivity.class);
                    intent.putExtra("bean", (SearchPassengerBean) newList.get(position));
                    intent.putExtra("position", position);
                    intent.putExtra("sid", "" + sid);
                    intent.putExtra("searchType", "" + searchType);
                    startActivityForResult(intent, 14);
                }
            } else if (v.getId() == R.id.btnFbMutual) {
                Log.e("callback", "mutual");
            } else if (v.getId() == R.id.parent) {
                Intent intent = new Intent(context, PassengerProfileInviteActivity.class);
                intent.putExtra("bean", (SearchPassengerBean) newList.get(position));
                intent.putExtra("position", position);
                intent.putExtra("sid", "" + sid);
                intent.putExtra("searchType", "" + searchType);
                startActivityForResult(intent, 14);
            }
        } else {
            if (v.getId() == R.id.btnRequest) {
                Log.e("callback", "status");
                if (((SearchDriverBean) newList.get(position)).getIsAlready() == 1) {
                    ToastUtil.showShortSnackBar(parent, "already requested");
                } else {
                    // Only a NeedRide search goes straight to the driver confirm screen, with
                    // isWithVehicle false; any other searchType first asks whether the user brings
                    // a vehicle.
                    if (searchType.equalsIgnoreCase(SpKey.NeedRide)) {
                        Intent intent = new Intent(context, ConfirmPoolWithDriverActivity.class);
                        intent.putExtra("bean", (SearchDriverBean) newList.get(position));
                        intent.putExtra("position", position);
                        intent.putExtra("sid", "" + sid);
                        intent.putExtra("searchType", "" + searchType);
                        intent.putExtra("isWithVehicle", false);
                        startActivityForResult(intent, 14);
                    } else {
                        showVehicleChooseDialog(position);
                    }
                }
            } else if (v.getId() == R.id.parent) {
                // The row tap opens the driver profile without checking isAlready, so
                // already-requested drivers can still be viewed.
                Intent intent = new Intent(context, DriverProfileRequestActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("bean", (SearchDriverBean) newList.get(position));
                intent.putExtra("position", position);
                intent.putExtra("sid", "" + sid);
                intent.putExtra("searchType", "" + searchType);
                intent.putExtra("isWithVehicle", false);
                startActivityForResult(intent, 14);
            }
        }
    }

    /**
     * Re-reads the activity's list, which may be a new object, then builds the adapter on first
     * use or refreshes it. The no-data layout is shown only when the list has zero items.
     */
    public void updateDataSetChanged() {
        newList = ((SearchResultActivity) getActivity()).newList;

        if (custAdapter == null) {
            custAdapter = new SearchNewListAdapter(context, newList, this);
            list.setAdapter(custAdapter);
        } else
            custAdapter.notifyDataSetChanged();
        if (newList.size() == 0)
            layoutNoDataFound.setVisibility(View.VISIBLE);
        else
            layoutNoDataFound.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // State changes only for results from screens started here with code 14 that return
        // RESULT_OK together with data.
        if (requestCode == 14 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                // The returned position picks the item to flag. A missing position defaults to -1,
                // whose get throws and is absorbed by the generic catch, while finally still shows
                // the returned msg and refreshes the rows.
                if (newList.get(data.getIntExtra("position", -1)) instanceof SearchDriverBean) {
                    ((SearchDriverBean) newList.get(data.getIntExtra("position", -1))).setIsAlready(1);
                } else if (newList.get(data.getIntExtra("position", -1)) instanceof SearchPassengerBean) {
                    ((SearchPassengerBean) newList.get(data.getIntExtra("position", -1))).setIsAlready(1);
                }
            } catch (NegativeArraySizeException nae) {
                nae.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ToastUtil.showShortSnackBar(parent, data.getStringExtra("msg"));
                custAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Kept as fields so the Done and Cancel listeners, which are created before the dialog exists,
     * can dismiss it once create has assigned it.
     */
    private AlertDialog.Builder alertDialogBuilder;
    private Dialog alertDialog;

    /**
     * Asks whether the user rides with their own vehicle before opening the driver confirm screen
     * for the item at position.
     */
    private void showVehicleChooseDialog(final int position) {
        LayoutInflater li = LayoutInflater.from(getActivity());
        @SuppressLint("InflateParams") View promptsView = li.inflate(R.layout.popup_confirm_withvehicle, null);

        alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(promptsView);

        final RadioButton rbWith = promptsView.findViewById(R.id.rbWithOwnVehicle);
        final RadioButton rbWithout = promptsView.findViewById(R.id.rbWithoutOwnVehicle);
        TextView tvDone = promptsView.findViewById(R.id.tvDone);
        TextView tvCancel = promptsView.findViewById(R.id.tvCancel);
        TextView tvTitle = promptsView.findViewById(R.id.popup_title);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With rbWith checked, the confirm screen gets isWithVehicle true. Otherwise,
                // including when neither button is checked, it gets false.
                if (rbWith.isChecked()) {
                    Intent intent = new Intent(context, ConfirmPoolWithDriverActivity.class);
                    intent.putExtra("bean", (SearchDriverBean) newList.get(position));
                    intent.putExtra("position", position);
                    intent.putExtra("sid", "" + sid);
                    intent.putExtra("searchType", "" + searchType);
                    intent.putExtra("isWithVehicle", true);
                    startActivityForResult(intent, 14);
                } else {
                    Intent intent = new Intent(context, ConfirmPoolWithDriverActivity.class);
                    intent.putExtra("bean", (SearchDriverBean) newList.get(position));
                    intent.putExtra("position", position);
                    intent.putExtra("sid", "" + sid);
                    intent.putExtra("searchType", "" + searchType);
                    intent.putExtra("isWithVehicle", false);
                    startActivityForResult(intent, 14);
                }
                alertDialog.dismiss();
            }
        });


        alertDialog = alertDialogBuilder.create();
        // Neither the back key nor a touch outside closes the dialog, so only Done or Cancel ends
        // it.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

}
