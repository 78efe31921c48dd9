/*
 * Collects a ride request (gender preference, from and to places, date, time, pregnancy and
 * luggage flags) and posts it as JSON, either creating a new request or, when a RideBean arrives
 * in the "bean" extra, editing that one. Form state lives in int flags and string fields that
 * click, picker, spinner and map-result callbacks set. validData gates callNeedRideFormApi, which
 * on success opens SearchResultActivity with the same values and finishes. For a new request,
 * connectivity broadcasts, GPS provider enabling and fused location updates all call
 * checkInternetAndLocation. That method either shows a settings dialog or reads the last location
 * and geocodes it in AsyncTaskRunner to prefill an empty From field.
 */
package com.app.pooligos.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.app.pooligos.R;
import com.app.pooligos.adapter.NothingSelectedSpinnerAdapter;
import com.app.pooligos.callbacks.OnCustomDialogClickLIstner;
import com.app.pooligos.model.CarBean;
import com.app.pooligos.model.RideBean;
import com.app.pooligos.singleton.CarList;
import com.app.pooligos.utils.API;
import com.app.pooligos.utils.AppPrefs;
import com.app.pooligos.utils.Common;
import com.app.pooligos.utils.CustomAlertDialog;
import com.app.pooligos.utils.SpKey;
import com.app.pooligos.utils.ToastUtil;
import com.app.pooligos.views.CustomProgress;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, spinner selection, both pickers, Play services
 * connection, framework GPS updates and the custom dialogs' buttons, so every callback reads and
 * writes the same fields below.
 */
public class NeedARideActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, OnCustomDialogClickLIstner {

    private static final int REQ_CODE_MAP_FROM_LOC = 1114;
    private static final int REQ_CODE_MAP_TO_LOC = 1113;
    /**
     * Fused location request used in onConnected: an update every 5000 ms, accepted as often as
     * every 16 ms, at high accuracy. Each update reruns checkInternetAndLocation while no bean is
     * being edited.
     */
    private static final com.google.android.gms.location.LocationRequest REQUEST = com.google.android.gms.location.LocationRequest.create()
            .setInterval(5000)         // 5 seconds
            .setFastestInterval(16)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    private LinearLayout layoutHandbag;
    private LinearLayout layoutSuitcase;
    private LinearLayout layoutTrolleyBag;
    private LinearLayout layoutSholderBag;
    /**
     * Row holding the pregnancy radios; initView hides it unless the saved gender preference
     * equals "0".
     */
    private LinearLayout ll_isPrag;

    private TextView tvHandbag;
    private TextView tvSuitcase;
    private TextView tvTrolleyBag;
    private TextView tvSholderBag;
    private RadioButton radioLuggageNo;
    private RadioButton radioLuggageYes;

    /**
     * Container for the four luggage tiles. It is visible only while isLuggage is 1, which either
     * the luggage radios or setValues can set.
     */
    private LinearLayout AddLuggageLayout;
    private ImageView imgSholderBag;
    private ImageView imgHelp;
    private ImageView imgTrolleyBag;
    private ImageView imgSuitcase;
    private ImageView imgHandbag;

    private RadioButton radioPregnantYes;
    private RadioButton radioPregnantNo;
    private Spinner spinerGenderPreference;

    private LinearLayout btnCalender;
    private LinearLayout btnTime;
    private TextView txtCalender;
    private TextView txtTime;
    private LinearLayout parent;
    private Context context;
    ArrayAdapter<String> adapterVehicleSelect;
    ArrayAdapter<String> adapterGenderPref;
    private AppPrefs pref;
    Button btnSend;
    /**
     * One body object kept for the activity's life. callNeedRideFormApi writes every key into it
     * on each send, so a repeated send overwrites the same keys; rideId is added only in edit
     * mode.
     */
    JsonObject jsonObject = new JsonObject();
    String[] VehicleArray;
    private ImageView imgBack;

    /**
     * Tile colours are read from resources in onCreate after initView has run, and setValues is
     * called after they are loaded, so it paints with real colours.
     */
    int selectedColor;
    int unSelectedColor;
    private TextView title;
    private TextView tvToLocation;
    private TextView tvFromLoction;
    /**
     * Three settings prompts are built in onCreate. The tag passed to each ("mode", "internet",
     * "gps") is handed back to onPositiveButtonClick and chooses which Settings screen opens.
     */
    private CustomAlertDialog mdialog;
    private CustomAlertDialog idialog;
    private CustomAlertDialog gdialog;
    /**
     * Current position as strings, written by setLocation and parsed by AsyncTaskRunner. It is
     * copied into fromlat/fromlng only when geocoding fills the From field.
     */
    String lat, lon;
    private LocationManager mLocationManager;
    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;
    private LocationRequest mLocationRequest;


    /**
     * Taken once in onCreate and not advanced afterwards, so the date picker bounds and the today
     * and past-time checks all use the moment the screen opened.
     */
    private Calendar calendar;
    String AMPM = "AM";
    /**
     * Non-null only in edit mode. It switches the send URL to EditNeedRide and stops the automatic
     * location lookups in every callback that checks it.
     */
    private RideBean bean;
    /**
     * Order fixes the code that is sent: after the placeholder offset in onItemSelected, Female is
     * "0", Male "1", Transgender "2" and All "3".
     */
    String[] genderPrefArray = new String[]{"Female", "Male", "Transgender", "All"};
    /**
     * Sent as the isIntercity property. It comes from the SpKey.isIntercity extra for a new
     * request, or from the bean when editing.
     */
    String isIntercity = "0";

    /**
     * Wires the form, the location client, the three dialogs and the receivers, then branches:
     * edit mode fills the form from the bean, otherwise it starts the current-location lookup.
     */
    @Nullable
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The layout must be set before initView looks views up. pref is assigned first because
        // initView reads the saved gender from it.
        setContentView(R.layout.fragment_need_ride_form);
        context = this;
        pref = AppPrefs.getInstance(context);
        initView();

        // Client for the fused location provider. onStart connects it, and onConnected then starts
        // periodic updates.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();


        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgHelp = (ImageView) findViewById(R.id.imgHelp);
        imgHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent helpIntent = new Intent(NeedARideActivity.this, Webview.class);
                helpIntent.putExtra("type", "5");
                startActivity(helpIntent);

            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A cancelled result tells the caller nothing was saved.
                NeedARideActivity.this.setResult(RESULT_CANCELED);
                finish();
            }
        });

        idialog = new CustomAlertDialog(this, android.R.style.Theme_Holo_Light_Dialog, "internet");
        idialog.setMessage("Internet is disabled in your device, Do you want to enable it ?");
        idialog.setPositiveTitle("Settings");
        idialog.setNegativeTitle("Cancel");
        idialog.setCancelable(false);
        idialog.setCanceledOnTouchOutside(false);
        idialog.setOnCustomDialogClickListener(this);

        gdialog = new CustomAlertDialog(this, android.R.style.Theme_Holo_Light_Dialog, "gps");
        gdialog.setMessage("Please on your GPS in high accuracy mode");
        gdialog.setPositiveTitle("Settings");
        gdialog.setNegativeTitle("Cancel");
        gdialog.setCancelable(false);
        gdialog.setCanceledOnTouchOutside(false);
        gdialog.setOnCustomDialogClickListener(this);

        mdialog = new CustomAlertDialog(this, android.R.style.Theme_Holo_Light_Dialog, "mode");
        mdialog.setMessage("Please on your GPS in high accuracy mode");
        mdialog.setPositiveTitle("Settings");
        mdialog.setNegativeTitle("Cancel");
        mdialog.setCancelable(false);
        mdialog.setCanceledOnTouchOutside(false);
        mdialog.setOnCustomDialogClickListener(this);

        // Registered here and unregistered in onDestroy. Each broadcast it receives reruns
        // checkInternetAndLocation for a new request.
        registerReceiver(myReciever, iFilter);
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Framework GPS updates with minimum time 0 and minimum distance 1000 m. onLocationChanged
        // is empty, so what this registration feeds is onProviderEnabled, which rechecks two
        // seconds after a provider comes on.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 1000, this);

        // Edit mode keeps the saved places, so the current-location lookup runs only for a new
        // request.
        if (!getIntent().hasExtra("bean"))
            checkInternetAndLocation();

        calendar = Calendar.getInstance();

        selectedColor = context.getResources().getColor(R.color.colorPrimary);
        unSelectedColor = context.getResources().getColor(R.color.colorHint);

        // Edit mode retitles the screen and loads the saved ride. setValues also overwrites
        // isIntercity from the bean.
        if (getIntent().hasExtra("bean")) {

            title.setText("Edit Need Ride");
            bean = (RideBean) getIntent().getSerializableExtra("bean");
            setValues(bean);
        } else
            isIntercity = getIntent().getStringExtra(SpKey.isIntercity);

    }


    /**
     * Copies a saved ride into the views and state fields so validData passes without re-entry.
     * Both selected flags are forced true and time takes the stored rideTime. Pregnancy counts
     * anything but "0" as yes; luggage and each bag compare case-insensitively with "0" or "1".
     */
    private void setValues(RideBean bean) {


        // The stored preference is the zero-based code, and +1 skips the placeholder row; e.g. "1"
        // (Male) selects position 2, and onItemSelected turns that back into genderPref "1".
        // Integer.parseInt throws if the stored value is not a number.
        spinerGenderPreference.setSelection(Integer.parseInt(bean.getGenderPrefrence()) + 1);
        tvToLocation.setText(bean.getDestination());
        tvFromLoction.setText(bean.getSource());
        fromlat = bean.getSourceLatitude();
        fromlng = bean.getSourceLongitude();

        tolat = bean.getDestinationLatitude();
        tolng = bean.getDestinationLongitude();
        // getRideDate and getRideTimed are only shown to the user; the value actually sent is
        // time, taken from getRideTime below.
        txtCalender.setText(bean.getRideDate());

        txtTime.setText(bean.getRideTimed());
        // No picker runs in edit mode, so both flags are set directly. todayDate stays false, so a
        // time picked later is not checked against the current time unless the date is picked
        // again.
        isDateSelected = true;
        isTimeSelected = true;

        time = bean.getRideTime();
        isIntercity = bean.getIsIntercity();


        if (bean.getIsPragnant().equals("0")) {
            radioPregnantNo.setChecked(true);
            radioPregnantYes.setChecked(false);
            isPregnantFemale = 0;
        } else {
            radioPregnantNo.setChecked(false);
            radioPregnantYes.setChecked(true);
            isPregnantFemale = 1;
        }
        if (bean.getIsLuggage().equalsIgnoreCase("0")) {
            radioLuggageNo.setChecked(true);
            radioLuggageYes.setChecked(false);
            isLuggage = 0;
            AddLuggageLayout.setVisibility(View.GONE);

        } else {
            radioLuggageYes.setChecked(true);
            radioLuggageNo.setChecked(false);
            isLuggage = 1;
            AddLuggageLayout.setVisibility(View.VISIBLE);

        }

        if (bean.getShoulderBag().equalsIgnoreCase("1")) {

            imgSholderBag.setImageResource(R.mipmap.greenshoulderbag);
            tvSholderBag.setTextColor(selectedColor);
            isShoulderBag = 1;
        } else {
            imgSholderBag.setImageResource(R.mipmap.shoulderbag);
            tvSholderBag.setTextColor(unSelectedColor);
            isShoulderBag = 0;
        }

        if (bean.getTrolleyBag().equalsIgnoreCase("1")) {
            imgTrolleyBag.setImageResource(R.mipmap.greentrollybag);
            tvTrolleyBag.setTextColor(selectedColor);

            isTrolleyBag = 1;
        } else {
            imgTrolleyBag.setImageResource(R.mipmap.trollybag);
            tvTrolleyBag.setTextColor(unSelectedColor);
            isTrolleyBag = 0;

        }
        if (bean.getSuitcase().equalsIgnoreCase("1")) {

            imgSuitcase.setImageResource(R.mipmap.greensuitcase);
            tvSuitcase.setTextColor(selectedColor);
            isSuitcase = 1;
        } else {
            imgSuitcase.setImageResource(R.mipmap.suitcase);
            tvSuitcase.setTextColor(unSelectedColor);
            isSuitcase = 0;
        }

        if (bean.getHandBag().equalsIgnoreCase("1")) {
            imgHandbag.setImageResource(R.mipmap.greenhandbag);
            tvHandbag.setTextColor(selectedColor);
            isHandBag = 1;
        } else {
            imgHandbag.setImageResource(R.mipmap.handbag);
            tvHandbag.setTextColor(unSelectedColor);
            isHandBag = 0;
        }

    }

    /**
     * Binds every view, sets up the gender spinner and routes all form clicks to onClick. It has
     * to run before setValues or any listener touches a view.
     */
    private void initView() {
        radioPregnantYes = (RadioButton) findViewById(R.id.radioPregnantYes);
        radioPregnantNo = (RadioButton) findViewById(R.id.radioPregnantNo);
        radioLuggageYes = (RadioButton) findViewById(R.id.radioLuggageYes);
        radioLuggageNo = (RadioButton) findViewById(R.id.radioLuggageNo);

        spinerGenderPreference = (Spinner) findViewById(R.id.spinerGenderPreference);
        tvToLocation = (TextView) findViewById(R.id.tvToLocation);
        tvFromLoction = (TextView) findViewById(R.id.tvFromLoction);

        txtCalender = (TextView) findViewById(R.id.txtCalender);
        txtTime = (TextView) findViewById(R.id.txtTime);


        parent = (LinearLayout) findViewById(R.id.parent);
        btnCalender = (LinearLayout) findViewById(R.id.btnCalender);
        btnTime = (LinearLayout) findViewById(R.id.btnTime);
        AddLuggageLayout = (LinearLayout) findViewById(R.id.AddLuggageLayout);
        layoutSholderBag = (LinearLayout) findViewById(R.id.layoutShoulderBag);
        layoutTrolleyBag = (LinearLayout) findViewById(R.id.layoutTrolleyBag);
        layoutSuitcase = (LinearLayout) findViewById(R.id.layoutSuitcase);
        layoutHandbag = (LinearLayout) findViewById(R.id.layoutHandbag);
        ll_isPrag = (LinearLayout) findViewById(R.id.ll_isPrag);

        tvSholderBag = (TextView) findViewById(R.id.tvShoulderBag);
        tvTrolleyBag = (TextView) findViewById(R.id.tvTrolleyBag);
        tvSuitcase = (TextView) findViewById(R.id.tvSuitcase);
        tvHandbag = (TextView) findViewById(R.id.tvHandbag);
        title = (TextView) findViewById(R.id.title);


        imgSholderBag = (ImageView) findViewById(R.id.imgSholderBag);
        imgTrolleyBag = (ImageView) findViewById(R.id.imgTrolleyBag);
        imgSuitcase = (ImageView) findViewById(R.id.imgSuitcase);
        imgHandbag = (ImageView) findViewById(R.id.imgHandbag);
        btnSend = (Button) findViewById(R.id.btnSend);

        // The pregnancy choice is offered only when the stored gender is "0". When no gender is
        // stored, the default "" also hides it.
        if (!pref.getData(SpKey.Gender, "").equalsIgnoreCase("0")) {
            ll_isPrag.setVisibility(View.GONE);
        }

        adapterGenderPref = new ArrayAdapter<String>(context, R.layout.textview_layout_spiner, genderPrefArray);
        adapterGenderPref.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinerGenderPreference.setPrompt("Select Gender Preferencec");

        // The wrapper shows GENDER_PREF_SPINER_LABLE at position 0 and shifts the real items down
        // by one. The label is declared further down, but instance field initialisers run before
        // onCreate, so it is already set here.
        spinerGenderPreference.setAdapter(new NothingSelectedSpinnerAdapter(adapterGenderPref, R.layout.spiner_default_text_layout, context, GENDER_PREF_SPINER_LABLE));
        tvToLocation.setOnClickListener(this);
        tvFromLoction.setOnClickListener(this);
        btnCalender.setOnClickListener(this);
        btnTime.setOnClickListener(this);
        radioLuggageNo.setOnClickListener(this);
        radioLuggageYes.setOnClickListener(this);
        radioPregnantNo.setOnClickListener(this);
        radioPregnantYes.setOnClickListener(this);
        layoutSholderBag.setOnClickListener(this);
        layoutTrolleyBag.setOnClickListener(this);
        layoutHandbag.setOnClickListener(this);
        layoutSuitcase.setOnClickListener(this);
        btnSend.setOnClickListener(this);


        spinerGenderPreference.setOnItemSelectedListener(this);
    }

    /**
     * Checks the fields in a fixed order and shows a snackbar for the first one that fails. Places
     * are judged by their visible text, not their coordinates. Returns true only when every check
     * passes.
     */
    public boolean validData() {
        boolean isValid = false;
        if (genderPref.trim().equals("")) {
            ToastUtil.showShortSnackBar(parent, "Please select gender preference.");
        }

        else if (tvToLocation.getText().toString().trim().equals(""))
            ToastUtil.showShortSnackBar(parent, "Please select destination location.");
        else if (tvFromLoction.getText().toString().trim().equals(""))
            ToastUtil.showShortSnackBar(parent, "Please select From location.");
        else if (!isDateSelected)
            ToastUtil.showShortSnackBar(parent, "Please select date.");
        else if (!isTimeSelected)
            ToastUtil.showShortSnackBar(parent, "Please select time.");

        else if (isLuggage == 1 && isShoulderBag == 0 && isTrolleyBag == 0 && isHandBag == 0 && isSuitcase == 0)
            ToastUtil.showShortSnackBar(parent, "Please select luggage type.");
        else
            isValid = true;

        return isValid;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCalender:
                // Picking a new date voids the time, because the past-time check in onTimeSet
                // depends on whether that date is today.
                isTimeSelected = false;
                txtTime.setText("");
                DatePickerDialog datePickerDialog = new DatePickerDialog(context, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setMessage("Select Date");
                // The selectable range runs from the screen-open moment to 7 × 86 400 000 ms
                // later, i.e. seven days ahead.
                datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis() + (7 * DateUtils.DAY_IN_MILLIS));
                datePickerDialog.show();
                break;
            case R.id.btnSend:
                // Sends only when validation passes and the device is connected; with no
                // connection this branch shows nothing.
                if (validData())
                    if (Common.isConnected(context))
                        callNeedRideFormApi();
                break;
            case R.id.tvFromLoction:
                // 98 (From) and 99 (To) are the request codes onActivityResult matches to decide
                // which place to fill.
                openMapActivity(98);
                break;

            case R.id.tvToLocation:
                openMapActivity(99);
                break;
            case R.id.btnTime:
                // A date is needed first so that onDateSet has set todayDate. The picker opens at
                // the screen-open hour and minute in 24-hour mode.
                if (isDateSelected) {
                    TimePickerDialog timePickerDialog = new TimePickerDialog(context, this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(android.icu.util.Calendar.MINUTE), true);
                    timePickerDialog.setMessage("Select Time");
                    timePickerDialog.show();
                    break;
                } else
                    ToastUtil.showShortSnackBar(parent, "Please select date first.");
                break;
            case R.id.radioPregnantYes:
                isPregnantFemale = 1;
                break;
            case R.id.radioPregnantNo:
                isPregnantFemale = 0;
                break;
            case R.id.radioLuggageYes:
                isLuggage = 1;

                AddLuggageLayout.setVisibility(View.VISIBLE);

                break;
            case R.id.radioLuggageNo:
                isLuggage = 0;
                AddLuggageLayout.setVisibility(View.GONE);

                // Choosing no luggage resets all four bags and their tiles, so a later yes starts
                // with nothing selected.
                clearLuggageSelection();
                break;
            case R.id.layoutShoulderBag:
                // Each tile toggles its flag between 0 and 1, swapping the green and plain icon
                // and the text colour. setValues and clearLuggageSelection use the same icon and
                // colour pairs.
                if (isShoulderBag == 0) {
                    imgSholderBag.setImageResource(R.mipmap.greenshoulderbag);
                    tvSholderBag.setTextColor(selectedColor);
                    isShoulderBag = 1;
                } else {
                    imgSholderBag.setImageResource(R.mipmap.shoulderbag);
                    tvSholderBag.setTextColor(unSelectedColor);
                    isShoulderBag = 0;
                }
                break;
            case R.id.layoutTrolleyBag:
                if (isTrolleyBag == 0) {
                    imgTrolleyBag.setImageResource(R.mipmap.greentrollybag);
                    tvTrolleyBag.setTextColor(selectedColor);
                    isTrolleyBag = 1;
                } else {
                    imgTrolleyBag.setImageResource(R.mipmap.trollybag);
                    tvTrolleyBag.setTextColor(unSelectedColor);
                    isTrolleyBag = 0;
                }
                break;
            case R.id.layoutSuitcase:
                if (isSuitcase == 0) {
                    imgSuitcase.setImageResource(R.mipmap.greensuitcase);
                    tvSuitcase.setTextColor(selectedColor);
                    isSuitcase = 1;
                } else {
                    imgSuitcase.setImageResource(R.mipmap.suitcase);
                    tvSuitcase.setTextColor(unSelectedColor);
                    isSuitcase = 0;
                }

                break;
            case R.id.layoutHandbag:
                if (isHandBag == 0) {
                    imgHandbag.setImageResource(R.mipmap.greenhandbag);
                    tvHandbag.setTextColor(selectedColor);
                    isHandBag = 1;
                } else {
                    imgHandbag.setImageResource(R.mipmap.handbag);
                    tvHandbag.setTextColor(unSelectedColor);
                    isHandBag = 0;
                }

                break;
        }
    }

    /**
     * Coordinates kept as strings. They stay empty until a map result, the bean or geocoding fills
     * them, and they are sent exactly as held.
     */
    private String tolat = "";
    private String fromlat = "";
    private String tolng = "";
    private String fromlng = "";

    /**
     * The map screen returns LATITUDE, LONGTITUDE and LOCATION extras, which go to the To fields
     * for 99 or the From fields for 98. A cancelled result or null data leaves the old values in
     * place.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 99 && resultCode == RESULT_OK) {
            if (data != null) {
                tolat = data.getStringExtra("LATITUDE");
                tolng = data.getStringExtra("LONGTITUDE");
                String place = "" + data.getStringExtra("LOCATION");
                tvToLocation.setText("" + place);
            }
        } else if (requestCode == 98 && resultCode == RESULT_OK) {
            if (data != null) {
                fromlat = data.getStringExtra("LATITUDE");
                fromlng = data.getStringExtra("LONGTITUDE");
                String place = "" + data.getStringExtra("LOCATION");
                tvFromLoction.setText("" + place);
            }
        }
    }

    /**
     * Zeroes all four bag flags and resets their tiles to the plain icon and unselected colour.
     */
    private void clearLuggageSelection() {
        isShoulderBag = 0;
        isTrolleyBag = 0;
        isSuitcase = 0;
        isHandBag = 0;
        tvSholderBag.setTextColor(unSelectedColor);
        tvTrolleyBag.setTextColor(unSelectedColor);
        tvSuitcase.setTextColor(unSelectedColor);
        tvHandbag.setTextColor(unSelectedColor);
        imgSholderBag.setImageResource(R.mipmap.shoulderbag);
        imgTrolleyBag.setImageResource(R.mipmap.trollybag);
        imgSuitcase.setImageResource(R.mipmap.suitcase);
        imgHandbag.setImageResource(R.mipmap.handbag);
    }

    /**
     * Formats the picked date as yyyy-MM-dd and records whether it is today. DatePicker months are
     * zero-based, so 1 is added first; month index 2 and day 5 become "03" and "05".
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        monthOfYear = monthOfYear + 1;
        String date = year + "-" + (monthOfYear < 10 ? ("0" + monthOfYear) : monthOfYear) + "-" + (dayOfMonth < 10 ? ("0" + dayOfMonth) : dayOfMonth);
        txtCalender.setText("" + date);
        // Compares against the screen-open calendar. Calendar.MONTH is zero-based too, hence the
        // +1 on the left to match the already-shifted month.
        if (calendar.get(calendar.YEAR) == year && calendar.get(calendar.MONTH) + 1 == (monthOfYear) && calendar.get(calendar.DAY_OF_MONTH) == dayOfMonth) {
            todayDate = true;
        }else{
            todayDate=false;
        }
        isDateSelected = true;
    }

    /**
     * Builds the display text in 12-hour form with AM/PM, and time as HH:mm:00, which is the value
     * sent. The picked time is compared with the screen-open moment only when todayDate is set.
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        int displayHour = hourOfDay;
        AMPM = "AM";
        if (todayDate){
            // A time counts as past if its hour is earlier, or the hour is the same and the minute
            // is earlier. E.g. with the screen opened at 14:30, 13:59 and 14:29 are rejected while
            // 14:30 passes.
            if (calendar.get(calendar.HOUR_OF_DAY) >= hourOfDay && calendar.get(calendar.HOUR_OF_DAY)!=hourOfDay
                    || calendar.get(calendar.HOUR_OF_DAY) == hourOfDay && calendar.get(calendar.MINUTE)>minute){
                AMPM = "AM";
                txtTime.setText("");
                Common.showToast(context, " Past Time can't be set.");
                isTimeSelected = false;
            }else {
                // Hour 0 shows as 12 AM, 12 as 12 PM, 13 to 23 lose 12 and show PM, and 1 to 11
                // stay as AM. E.g. 15:05 displays "03:05 PM" and is sent as "15:05:00".
                if (hourOfDay > 12) {
                    displayHour = hourOfDay - 12;
                    AMPM = "PM";
                } else if (hourOfDay == 0) {
                    displayHour = 12;
                    AMPM = "AM";
                } else if (hourOfDay == 12) {
                    displayHour = 12;
                    AMPM = "PM";
                }
                txtTime.setText("" + (displayHour < 10 ? ("0" + displayHour) : displayHour) + ":" + (minute < 10 ? ("0" + minute) : minute) + " " + AMPM);
                time24Hour = "" + (hourOfDay < 10 ? ("0" + hourOfDay) : hourOfDay) + ":" + (minute < 10 ? ("0" + minute) : minute);
                time = "" + (hourOfDay < 10 ? ("0" + hourOfDay) : hourOfDay) + ":" + (minute < 10 ? ("0" + minute) : minute) + ":00";
                isTimeSelected = true;
            }
        }else {
            // Another day needs no past check, so the same display mapping and the sent value are
            // built directly.
            if (hourOfDay > 12) {
                displayHour = hourOfDay - 12;
                AMPM = "PM";
                time24Hour = "" + (hourOfDay < 10 ? ("0" + hourOfDay) : hourOfDay) + ":" + (minute < 10 ? ("0" + minute) : minute);
            } else if (hourOfDay == 0) {
                displayHour = 12;
                AMPM = "AM";
            } else if (hourOfDay == 12) {
                displayHour = 12;
                AMPM = "PM";
            }
            txtTime.setText("" + (displayHour < 10 ? ("0" + displayHour) : displayHour) + ":" + (minute < 10 ? ("0" + minute) : minute) + " " + AMPM);
            time = "" + (hourOfDay < 10 ? ("0" + hourOfDay) : hourOfDay) + ":" + (minute < 10 ? ("0" + minute) : minute) + ":00";
            isTimeSelected = true;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position maps to a code by subtracting the placeholder; e.g. position 4 (All) gives "3".
        // Landing on the placeholder keeps the previous value.
        switch (((Spinner) parent).getId()) {

            case R.id.spinerGenderPreference:

                // position 0 is the "nothing selected" placeholder
                if(position>0)
                genderPref = "" + (position-1);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Fills the shared body and posts it, every value as a string; edit mode adds rideId and
     * targets EditNeedRide. On isSuccess it sets the SpKey.isNewAdded pref and RESULT_OK, opens
     * SearchResultActivity with the same criteria plus the new rideId and raw Result, then
     * finishes. A false isSuccess shows the server message; a JSON or transport error shows
     * "Network Error".
     */
    private void callNeedRideFormApi() {
        String URL = API.needRideForm;
        if (bean != null) {
            jsonObject.addProperty("rideId", "" + bean.getId());
            URL = API.EditNeedRide;
        }
        jsonObject.addProperty("userId", pref.getData(SpKey.UID, ""));
        jsonObject.addProperty("source", "" + tvFromLoction.getText().toString().trim());
        jsonObject.addProperty("sourceLatitude", "" + fromlat);
        jsonObject.addProperty("sourceLongitude", "" + fromlng);
        jsonObject.addProperty("destination", "" + tvToLocation.getText().toString().trim());
        jsonObject.addProperty("destinationLatitude", "" + tolat);
        jsonObject.addProperty("destinationLongitude", "" + tolng);
        jsonObject.addProperty("rideDate", txtCalender.getText().toString().trim());
        jsonObject.addProperty("rideTime", "" + time);
        jsonObject.addProperty("isPragnant", "" + isPregnantFemale);
        jsonObject.addProperty("isIntercity", "" + isIntercity);
        jsonObject.addProperty("isLuggage", "" + isLuggage);
        jsonObject.addProperty("isShoulderBag", "" + isShoulderBag);
        jsonObject.addProperty("isHandBag", "" + isHandBag);
        jsonObject.addProperty("isTrolleyBag", "" + isTrolleyBag);
        jsonObject.addProperty("isSuitcase", "" + isSuitcase);
        jsonObject.addProperty("genderPrefrence", "" + genderPref);
        if (Common.isConnected(context)) {
            // Progress is shown before the call and hidden first thing in the callback, whether
            // the call succeeds or fails.
            Common.showProgress(context);
            AppPrefs.setStrictHostnameVerifier(context);
            Ion.with(this)
                    .load(URL)
                    .setJsonObjectBody(jsonObject)
                    .asString()
                    .setCallback(new FutureCallback<String>() {

                        @Override
                        public void onCompleted(Exception e, String result) {
                            Log.d("calllll", "callllll");
                            Common.hideProgress(context);

                            if (e == null) {
                                if (result != null && result != "") {
                                    Log.e("ride data", "" + result);

                                    try {
                                        JSONObject resultObj = new JSONObject(result);
                                        if (resultObj.getBoolean("isSuccess")) {
                                            // The pref and the result are written before the
                                            // Result object is read below. If Result lacks rideId
                                            // the JSONException still lands in the Network Error
                                            // snackbar, but these two writes have already
                                            // happened.
                                            pref.putData(SpKey.isNewAdded, true);
                                            setResult(RESULT_OK);

                                            Intent intent = new Intent(NeedARideActivity.this, SearchResultActivity.class);
                                            intent.putExtra("SearchType", "needRide");
                                            intent.putExtra(SpKey.SourceLat, "" + fromlat);
                                            intent.putExtra(SpKey.SourceLng, "" + fromlng);
                                            intent.putExtra(SpKey.DestinationLat, "" + tolat);
                                            intent.putExtra(SpKey.DestinationLng, "" + tolng);
                                            intent.putExtra(SpKey.RideDate, "" + txtCalender.getText().toString().trim());
                                            intent.putExtra(SpKey.RideTime, "" + time);
                                            intent.putExtra(SpKey.SearchType, SpKey.NeedRide);
                                            intent.putExtra(SpKey.isLuggage, "" + isLuggage);
                                            intent.putExtra(SpKey.isIntercity, "" + isIntercity);
                                            intent.putExtra(SpKey.isPragnent, "" + isPregnantFemale);
                                            intent.putExtra(SpKey.isHandBag, "" + isHandBag);
                                            intent.putExtra(SpKey.isSuitcase, "" + isSuitcase);
                                            intent.putExtra(SpKey.isShoulderBag, "" + isShoulderBag);
                                            intent.putExtra(SpKey.isTrolleyBag, "" + isTrolleyBag);
                                            // Result must be a JSON object with a rideId; it is
                                            // passed on as the sid extra.
                                            intent.putExtra(SpKey.sid, resultObj.getJSONObject("Result").getString("rideId"));
                                            intent.putExtra(SpKey.GenderPreference, "" + genderPref);
                                            intent.putExtra("data", "" + resultObj.getString("Result"));
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            ToastUtil.showShortSnackBar(parent, "" + resultObj.getString("message"));
                                        }
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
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


    /**
     * Posts a one-seat search for the current From and To coordinates and, on success, shows the
     * server message and opens SearchResultActivity with the Result. Unlike callNeedRideFormApi it
     * sends no date, time or luggage and leaves this screen open.
     */
    private void searchNeedRide() {
        JsonObject searchObj = new JsonObject();
        searchObj.addProperty("userId", "" + pref.getData(SpKey.UID, ""));
        searchObj.addProperty("sourceLat", "" + fromlat);
        searchObj.addProperty("sourceLong", "" + fromlng);
        searchObj.addProperty("destinationLat", "" + tolat);
        searchObj.addProperty("destinationLong", "" + tolng);
        searchObj.addProperty("noOfSeats", "1");
        if (Common.isConnected(context)) {
            Common.showProgress(context);
            AppPrefs.setStrictHostnameVerifier(context);
            Ion.with(this)
                    .load(API.needRideSearch.trim())
                    .setTimeout(2 * 60000)
                    .setJsonObjectBody(searchObj)
                    .asString()
                    .setCallback(new FutureCallback<String>() {

                        @Override
                        public void onCompleted(Exception e, String result) {
                            Log.d("calllll", "callllll");
                            Common.hideProgress(context);
                            if (e == null) {
                                if (result != null && result != "") {
                                    Log.e("need ride data", "" + result);
                                    try {
                                        JSONObject resultObj = new JSONObject(result);
                                        if (resultObj.getBoolean("isSuccess")) {
                                            ToastUtil.showShortSnackBar(parent, "" + resultObj.getString("message"));
                                            Intent intent = new Intent(NeedARideActivity.this, SearchResultActivity.class);
                                            intent.putExtra("SearchType", "needRide");
                                            intent.putExtra(SpKey.SourceLat, "" + fromlat);
                                            intent.putExtra(SpKey.SourceLng, "" + fromlng);
                                            intent.putExtra(SpKey.DestinationLat, "" + tolat);
                                            intent.putExtra(SpKey.DestinationLng, "" + tolng);
                                            intent.putExtra(SpKey.SearchType, SpKey.NeedRide);

                                            intent.putExtra("data", "" + resultObj.getString("Result"));
                                            startActivity(intent);
                                        } else {
                                            ToastUtil.showShortSnackBar(parent, "" + resultObj.getString("message"));
                                        }
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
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

    /**
     * Both places open the map centred on the From coordinates, passed as "lat,lng". Before any
     * From coordinate is known the extra is just ",".
     */
    private void openMapActivity(int reqCode) {

        Intent mapIntent = new Intent(this, MapsNewActivity.class);
        mapIntent.putExtra("latlng", String.format("%s,%s", fromlat, fromlng));
        startActivityForResult(mapIntent, reqCode);
    }


    /**
     * Maps each car to its registration number, keeping list order. An empty list gives an empty
     * array.
     */
    public String[] arrListToStrArray(ArrayList<CarBean> list) {

        String str[] = new String[list.size()];

        for (int i = 0; i < list.size(); i++) {

            str[i] = list.get(i).getRegno();
        }

        return str;
    }

    @Override
    public void onBackPressed() {
        // Same cancelled result as the back icon, so the caller sees no change.
        setResult(RESULT_CANCELED);
        finish();
    }

    String vehicleId = "";
    /**
     * Form flags held as 0 or 1 and sent as strings.
     */
    private int isPregnantFemale = 0;
    private int isLuggage = 0;
    private CarList listOfCar;


    private String time24Hour = "";
    private String VEHICLE_SELECT_SPINER_LABLE = "Select Vehicle";
    private String GENDER_PREF_SPINER_LABLE = "Gender Preference";
    private int isShoulderBag = 0;
    private int isTrolleyBag = 0;
    private int isHandBag = 0;
    private int isSuitcase = 0;
    private String vehicle = "";
    private String genderPref = "";
    /**
     * Set by onDateSet when the picked date equals the screen-open day; it switches on the
     * past-time check in onTimeSet.
     */
    private boolean todayDate = false;
    /**
     * Both flags gate validData. Picking a date clears isTimeSelected, and a rejected past time
     * also leaves it false.
     */
    private boolean isDateSelected = false;
    private boolean isTimeSelected = false;
    /**
     * Guard for AsyncTaskRunner. updateUI sets it true before starting a lookup, so further
     * location callbacks start no second task. The task sets it back to false when no locality is
     * found or geocoding throws, which allows a retry.
     */
    private boolean isLoc = false;

    private IntentFilter iFilter = new IntentFilter();
    /**
     * Only incremented inside the task's log line.
     */
    private int count = 0;

    /**
     * Time sent to the server, as HH:mm:00 from onTimeSet or the bean's rideTime in edit mode.
     */
    private String time = "";

    /**
     * Reverse-geocodes lat/lon off the main thread into "feature, sub-locality, locality, admin
     * area". On the main thread it fills the From text and coordinates only if that field is still
     * empty, so it never replaces a place already in the field.
     */
    private class AsyncTaskRunner extends AsyncTask<String, String, String> {
        CustomProgress progress = new CustomProgress(context);
        private String resp = "";

        @Override
        protected String doInBackground(String... params) {
            Log.e("count ,me", "" + count++);
            try {
                Geocoder geocoder = new Geocoder(NeedARideActivity.this, Locale.getDefault());
                // Asks for at most one address. parseDouble throws on a null or malformed lat/lon,
                // and the general catch turns that into isLoc false and an empty result.
                List<Address> addresses = geocoder.getFromLocation(Double.parseDouble(lat),
                        Double.parseDouble(lon),
                        1);

                // Handle case where no address was found.
                if (addresses == null || addresses.isEmpty()) {
                    isLoc = false;
                } else {
                    String address_txt = addresses.get(0).getLocality();
                    Log.e("url 2", addresses.get(0).getFeatureName() + "");
                    Log.e("url 2", addresses.get(0).getAdminArea() + "");
                    Log.e("url 2", addresses.get(0).getPremises() + "");
                    Log.e("url 2", addresses.get(0).getSubLocality() + "");
                    // Any part the address lacks appears as the text "null" inside this joined
                    // string.
                    String add = addresses.get(0).getFeatureName() + ", " + addresses.get(0).getSubLocality() + ", " + addresses.get(0).getLocality() + ", " + addresses.get(0).getAdminArea();

                    // A locality is required before the string is returned; a null locality throws
                    // here and falls into the general catch.
                    if (!address_txt.equals("")) {
                        isLoc = true;
                        resp = add + "";
                    } else {
                        isLoc = false;
                        resp = "";
                    }
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                isLoc = false;
            } catch (Exception e1) {
                e1.printStackTrace();
                isLoc = false;
            }
            return resp;
        }


        @Override
        protected void onPostExecute(String result) {
            try {
                // Views are touched only while the activity is alive; the isDestroyed check is
                // skipped on API 17 and below.
                if ((Build.VERSION.SDK_INT <= 17 || !isDestroyed()) && !isFinishing()) {
                    if (!result.isEmpty() && tvFromLoction.getText().toString().isEmpty()) {
                        fromlat = lat;
                        fromlng = lon;
                        tvFromLoction.setText("" + result);
                    }
                    progress.hideProgress();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {
            progress.showProgress();
        }
    }

    /**
     * Each broadcast reruns the internet and location check, but only for a new request.
     */
    public BroadcastReceiver myReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (bean == null)
                checkInternetAndLocation();

        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting triggers onConnected, which starts the fused updates that drive the location
        // lookup.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Releases the client connection, the receiver and the GPS registration set up in onCreate and
     * onStart.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mGoogleApiClient.disconnect();
        unregisterReceiver(myReciever);
        mLocationManager.removeUpdates(this);
    }

    /**
     * Starts at most one geocoding task at a time, guarded by isLoc.
     */
    void updateUI() {
        if (!isLoc) {
            isLoc = true;
            new AsyncTaskRunner().execute();

        }
    }

    /**
     * Runs the prerequisite chain. With no internet it shows idialog. With internet but location
     * mode off or sensors-only it shows mdialog. Otherwise a connected client's last fused
     * location is used, or the client is connected and its updates call back here. A dialog is
     * shown only if it is not already showing and the activity is not finishing.
     */
    public void checkInternetAndLocation() {

        if (Common.isInternetOn(this)) {
            if (idialog.isShowing())
                idialog.dismiss();


            if (!isLocationEnabled(this)) {
                if (!mdialog.isShowing() && !isFinishing()) {

                    mdialog.show();
                }
            } else {
                if (mGoogleApiClient.isConnected()) {

                    // getLastLocation can return null, which setLocation answers by reopening
                    // mdialog.
                    setLocation(LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient));

                } else mGoogleApiClient.connect();

            }
        } else {
            if (!idialog.isShowing() && !isFinishing())
                idialog.show();
        }

    }


    /**
     * A non-null location closes any open prompt, stores its coordinates in lat/lon and goes on to
     * geocoding. A null location closes the prompts and then shows mdialog, which asks for high
     * accuracy mode.
     */
    private void setLocation(Location location) {

        if (location != null) {

            if (idialog.isShowing())
                idialog.dismiss();
            if (mdialog.isShowing())
                mdialog.dismiss();


            lat = "" + location.getLatitude();
            lon = "" + location.getLongitude();

            Log.d("current", lat + "," + lon);

            moveToNextScreen();
        } else {
            if (idialog.isShowing())
                idialog.dismiss();
            if (mdialog.isShowing())
                mdialog.dismiss();
            mdialog.show();

        }

    }


    /**
     * Only forwards to updateUI, which applies the isLoc guard.
     */
    private void moveToNextScreen() {


        updateUI();
    }

    /**
     * The tag picks the target: "internet" opens general Settings, and any other tag opens
     * location source settings and dismisses the dialog matching "gps" or "mode".
     */
    @Override
    public void onPositiveButtonClick(String from) {
        if (from.equalsIgnoreCase("internet")) {
            Intent callGPSSettingIntent = new Intent(Settings.ACTION_SETTINGS);
            startActivity(callGPSSettingIntent);
            idialog.dismiss();
        } else {
            Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(callGPSSettingIntent);
            if (from.equalsIgnoreCase("gps"))
                gdialog.dismiss();
            if (from.equalsIgnoreCase("mode"))
                mdialog.dismiss();
        }

    }

    /**
     * Ignores the tag and dismisses the first showing dialog, checked in the order mode, gps,
     * internet.
     */
    @Override
    public void onNegativeButtonClick(String from) {

        if (mdialog.isShowing())
            mdialog.dismiss();

        else if (gdialog.isShowing())
            gdialog.dismiss();
        else if (idialog.isShowing())
            idialog.dismiss();

    }


    /**
     * Location counts as on only in a mode other than off or sensors-only. From API 19 it reads
     * LOCATION_MODE; if that setting is missing, the mode stays OFF and the result is false. Below
     * API 19 both the network and gps providers must appear in the allowed-providers list.
     */
    public boolean isLocationEnabled(Context context) {
        int locationMode = Settings.Secure.LOCATION_MODE_OFF;

        if (Build.VERSION.SDK_INT >= 19) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF
                    && locationMode != Settings.Secure.LOCATION_MODE_SENSORS_ONLY;

        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (TextUtils.isEmpty(locationProviders) == false) {
                if (!locationProviders.contains(LocationManager.NETWORK_PROVIDER)
                        || !locationProviders.contains(LocationManager.GPS_PROVIDER)) {
                    return false;
                }
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * Framework GPS fixes are not used; positions come from the fused provider through
     * checkInternetAndLocation.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {
        // Waits 2000 ms after a provider is enabled before rerunning the check, and only for a new
        // request.
        final Handler handler = new Handler();
        Runnable mRunnable = new Runnable() {
            @Override
            public void run() {

                if (bean == null)
                    checkInternetAndLocation();

            }
        };
        handler.postDelayed(mRunnable, 2000);
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Starts fused updates with REQUEST. Every update reruns the full check, which reads the last
     * location and starts geocoding when isLoc allows.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                REQUEST,
                new com.google.android.gms.location.LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        if (bean == null)
                            checkInternetAndLocation();
                    }

                });
    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspended connection is reopened at once, and onConnected then registers the updates
        // again.
        mGoogleApiClient.connect();
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}
