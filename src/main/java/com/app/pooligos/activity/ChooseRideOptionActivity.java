/*
 * Lets the user choose between offering and needing a ride, and forwards the intercity flag to the
 * chosen screen. Offering a ride first needs a loaded car list. The shared CarList instance is
 * asked to fetch cars, and its callback either opens the offer screen or shows a dialog to add a
 * vehicle. That dialog collects vehicle and fuel type from two spinners into fields, checks all
 * five values, and posts them to the add-vehicle API. On success it refetches the car list, which
 * calls back here again so the offer screen can open.
 */
package com.app.pooligos.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.app.pooligos.R;
import com.app.pooligos.adapter.NothingSelectedSpinnerAdapter;
import com.app.pooligos.model.CarBean;
import com.app.pooligos.singleton.CarList;
import com.app.pooligos.utils.API;
import com.app.pooligos.utils.AppPrefs;
import com.app.pooligos.utils.Common;
import com.app.pooligos.utils.SpKey;
import com.app.pooligos.utils.ToastUtil;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the car-list listener in onCreate, so the results of getCarData calls started from
 * this screen come back through onCarAddedSucess.
 */
public class ChooseRideOptionActivity extends AppCompatActivity implements CarList.OnCarAdded {

    Button btnHaveRide,btnNeedRide;

    ImageView imgBack,imgHelp;
    private CarList listOfCar;
    private Context context;
    private AppPrefs prefs;

    private Dialog alertDialog;
    private AlertDialog.Builder alertDialogBuilder;
    LinearLayout parent;

    /**
     * vType and fType hold the spinner choices; an empty string means nothing has been chosen, and
     * validVehicleData rejects that.
     */
    String vType="",fType="",make="",color="",regno="";

    /**
     * isIntercity is replaced in onCreate by the intent extra and forwarded as text to both ride
     * screens.
     */
    private int ridePreference=0;
    private String isIntercity = "0";

    @Nullable
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_share_ride);

        context = this;
        // Setting this activity as the listener routes the outcome of each later getCarData call
        // to onCarAddedSucess.
        listOfCar = CarList.getInstance(context);
        listOfCar.setOnCarAdded(this);
        prefs = AppPrefs.getInstance(this);

        btnHaveRide = (Button) findViewById(R.id.btnHaveRide);
        btnNeedRide = (Button) findViewById(R.id.btnNeedRide);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgHelp = (ImageView) findViewById(R.id.imgHelp);
        parent = (LinearLayout) findViewById(R.id.parent);
        // This is null when the caller set no extra; the "" + isIntercity used below then sends
        // the text null.
        isIntercity = getIntent().getStringExtra(SpKey.isIntercity);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imgHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent helpIntent = new Intent(ChooseRideOptionActivity.this, Webview.class);
                helpIntent.putExtra("type","3");
                startActivity(helpIntent);
            }

        });

        btnHaveRide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If cars are already loaded, the offer screen opens at once. Otherwise a fetch
                // starts, and onCarAddedSucess later opens the screen or shows the add-car dialog.
                // When there is no connection, the click does nothing.
                if (listOfCar.carList.size() > 0) {
                    Intent intent = new Intent(ChooseRideOptionActivity.this, HaveARideActivity.class);
                    intent.putExtra(SpKey.isIntercity, "" + isIntercity);
                    // Both ride screens use request code 22, and onActivityResult only passes
                    // results on to the superclass.
                    startActivityForResult(intent, 22);
                } else {
                    if (Common.isConnected(context)) {
                        listOfCar.getCarData();
                    }
                }
            }
        });


        btnNeedRide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Needing a ride has no car precondition, so this screen always opens directly.
                Intent intent = new Intent(ChooseRideOptionActivity.this, NeedARideActivity.class);
                intent.putExtra(SpKey.isIntercity, "" + isIntercity);
                startActivityForResult(intent, 22);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /*
     *  called once the car list has loaded; opens the ride screen or asks to add a car
     * */
    @Override
    public void onCarAddedSucess(ArrayList<CarBean> carArrayList) {
        // An empty list, for example a user with no vehicles yet, produces a toast and the add-car
        // dialog instead of the offer screen.
        if (carArrayList.size() > 0) {
            Intent intent = new Intent(ChooseRideOptionActivity.this, HaveARideActivity.class);
            intent.putExtra(SpKey.isIntercity, "" + isIntercity);
            startActivityForResult(intent, 22);
        } else {
            Toast.makeText(this, "You don't have any car. Please add a car.", Toast.LENGTH_SHORT).show();
            showAddCarDialog();
        }
    }



    /**
     * vType and fType are reset so that choices from an earlier dialog do not carry over. The
     * dialog cannot be cancelled, so only Cancel or a successful save closes it.
     */
    private void showAddCarDialog() {
        vType = "";
        fType = "";
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.popup_add_vehicle, null);
        alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);


        final String VEHICLE_TYPE_SPINER_LABLE = "Select vehicle type";
        final String FUEL_SPINER_LABLE = "Select Fuel Type";
        final String[] vehicleTypeArray = new String[]{"2 seater", "5 seater", "7 seater"};

        final String[] fuelTypeArray = new String[]{"CNG", "Diesel", "Petrol"};

        TextView tvCancel = (TextView) promptsView.findViewById(R.id.tvCancel);
        TextView tvDone = (TextView) promptsView.findViewById(R.id.tvDone) ;
        final EditText txtVehicleMake = (EditText) promptsView.findViewById(R.id.txtVehicleMake);

        final EditText txtVehicleRegistrationNumber = (EditText) promptsView.  findViewById(R.id.txtVehicleRegistrationNumber);

        final EditText txtVehicleColor = (EditText) promptsView.  findViewById(R.id.txtVehicleColor);

        final Spinner spinerVehicleType = (Spinner) promptsView.findViewById(R.id.spinerVehicleType);
        final Spinner spinerFuelType = (Spinner) promptsView.findViewById(R.id.spinerFuelType);

        ArrayAdapter<String> adapterVehicleType = new ArrayAdapter<String>(this, R.layout.textview_layout_spiner, vehicleTypeArray);
        adapterVehicleType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinerVehicleType.setPrompt("Select Vehicle Type");
        // NothingSelectedSpinnerAdapter wraps the real adapter with a label row, so position 0
        // shows the label and the real choices follow it.
        spinerVehicleType.setAdapter(new NothingSelectedSpinnerAdapter(
                adapterVehicleType, R.layout.spiner_default_text_layout, ChooseRideOptionActivity.this, VEHICLE_TYPE_SPINER_LABLE));

        ArrayAdapter<String> adapterFuelType = new ArrayAdapter<String>(this, R.layout.textview_layout_spiner, fuelTypeArray);
        adapterFuelType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinerFuelType.setPrompt("Select Fuel Type");
        spinerFuelType.setAdapter(new NothingSelectedSpinnerAdapter(
                adapterFuelType, R.layout.spiner_default_text_layout, ChooseRideOptionActivity.this, FUEL_SPINER_LABLE));


        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
                // One listener serves both spinners and tells them apart by view id.
                if ((((Spinner) parent).getId() == R.id.spinerVehicleType)) {
                    // Position 0 is skipped, so selecting the label row again keeps the previous
                    // choice rather than clearing it.
                    if (position > 0) {
                        vType = spinerVehicleType.getItemAtPosition(position).toString();
                    }
                } else if ((((Spinner) parent).getId() == R.id.spinerFuelType)) {
                    if (position > 0) {
                        fType = spinerFuelType.getItemAtPosition(position).toString();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        };

        spinerFuelType.setOnItemSelectedListener(listener);
        spinerVehicleType.setOnItemSelectedListener(listener);


        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.hideSoftKeyBoard(ChooseRideOptionActivity.this);

                // The field texts are trimmed here and again inside validVehicleData; the API call
                // runs only when all five values are non-empty.
                if (validVehicleData(fType, vType, txtVehicleMake.getText().toString().trim(), txtVehicleColor.getText().toString().trim(), txtVehicleRegistrationNumber.getText().toString().trim())) {
                    callAddVehicleApi(fType, vType, txtVehicleMake.getText().toString().trim(), txtVehicleColor.getText().toString().trim(), txtVehicleRegistrationNumber.getText().toString().trim());
                }
            }
        });

        // Touch-outside and back cancellation are both disabled, so the dialog stays open until
        // Cancel is tapped or the save succeeds.
        alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();

    }


    /* valid vehicle data*/
    private boolean validVehicleData(String ftype, String vtype, String make, String color, String reggno) {
        // The checks run in a fixed order and only the first missing value is reported, as a
        // snackbar on parent. For example, with no vehicle type and no make, only the vehicle type
        // message appears.
        boolean status = false;
        if (vtype.toString().trim().equals("")) {
            ToastUtil.showShortSnackBar(parent,"Please select vehicle type");
        } else if (ftype.toString().trim().equals("")) {
            ToastUtil.showShortSnackBar(parent,"Please select fuel type");
        } else if (make.toString().trim().equals("")) {
            ToastUtil.showShortSnackBar(parent,"Please enter make");
        } else if (color.toString().trim().equals("")) {
            ToastUtil.showShortSnackBar(parent,"Please enter color of vehicle");
        } else if (reggno.toString().trim().equals("")) {
            ToastUtil.showShortSnackBar(parent,"Please enter registration number of vehicle");
        } else {
            status = true;
        }
        return status;
    }


    /*call api to save vehicle data*/

    private void callAddVehicleApi(String ftype, String vtype, String make, String color, String regno) {
        // userId comes from the stored UID preference and is empty if none is stored.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("userId", prefs.getData(SpKey.UID, ""));
        jsonObject.addProperty("vehicleType", vtype);
        jsonObject.addProperty("fuelType", ftype);
        jsonObject.addProperty("make", make);
        jsonObject.addProperty("color", color);
        jsonObject.addProperty("number", regno);

        // The progress indicator is hidden first thing in the callback, whether the request
        // succeeded or failed.
        Common.showProgress(context);
        AppPrefs.setStrictHostnameVerifier(context);
        // Ion sends the request asynchronously with a 60-second timeout; the callback receives
        // either an exception or the raw response text.
        Ion.with(this)
                .load(API.AddVehicle)
                .setTimeout(60 * 1000)
                .setJsonObjectBody(jsonObject)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String jsonString) {
                        Log.d("calllll", "callllll");
                        Common.hideProgress(context);
                        if (e == null) {

                            if (jsonString != null && jsonString != "") {
                                Log.e("json2", jsonString);
                                JSONObject js;
                                try {
                                    js = new JSONObject(jsonString);
                                    // isSuccess is compared as text, so both a JSON boolean true
                                    // and the string "true" count as success.
                                    if (js.get("isSuccess").toString().equalsIgnoreCase("true")) {
                                        Common.showToast(context, js.getString("message"));
                                        // Refetching the list leads back to onCarAddedSucess
                                        // through the listener, which can now find the new car;
                                        // the dialog is dismissed right after the fetch starts.
                                        listOfCar.getCarData();
                                        alertDialog.dismiss();
                                    } else {
                                        Common.showToast(context, js.getString("message"));
                                    }
                                } catch (JSONException exc) {
                                    // A response that is not JSON, or that lacks isSuccess or
                                    // message, is reported as a network error.
                                    exc.printStackTrace();
                                    Common.showToast(context, "Network Error");
                                }

                            }
                        } else {
                            e.printStackTrace();
                            Common.showToast(context, "Network Error");
                        }

                    }
                });
    }


}
