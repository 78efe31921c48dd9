/*
 * Collects a user's profile, an optional handicap description, vehicles and a cropped photo,
 * validates them, and posts them as JSON to the create-profile endpoint with Ion. The Send click
 * runs sendData, which copies every field into the string members and calls callCreateProfileApi
 * only if validData passes. Vehicles are added and removed through their own endpoints from a
 * modal dialog. Each added vehicle becomes a row in AddVehicleLayout whose tag holds the server
 * vehicle id, while count and isVehicleAdded track whether any vehicle exists. The photo passes
 * from a picker or the camera to CropActivity (request 22) and ends up as Base64 PNG text in
 * image, and leaving the city field starts a geocode lookup that fills in the state.
 */
package com.app.pooligos.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.pooligos.R;
import com.app.pooligos.adapter.NothingSelectedSpinnerAdapter;
import com.app.pooligos.dialog.DateOfBirthDialog;
import com.app.pooligos.model.CarBean;
import com.app.pooligos.utils.API;
import com.app.pooligos.utils.AppPrefs;
import com.app.pooligos.utils.Common;
import com.app.pooligos.utils.Constants;
import com.app.pooligos.utils.ImageIntent;
import com.app.pooligos.utils.SpKey;
import com.app.pooligos.utils.ToastUtil;
import com.app.pooligos.utils.Validation;
import com.app.pooligos.views.CircleImageView;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing these listener interfaces lets this activity receive view clicks, image-chooser
 * callbacks, date picks from both a DatePickerDialog and a DateOfBirthDialog, and gender spinner
 * selections.
 */
public class EditProfileActivity extends AppCompatActivity implements View.OnClickListener, ImageIntent.OnImageChoosenListener, DatePickerDialog.OnDateSetListener, AdapterView.OnItemSelectedListener, DateOfBirthDialog.OnDateOfBirthSelectionListener {

    public static int REQ_MAP_ACTIVITY;

    private EditText txtFirstName, txtLastName, txtEmail, txtPhone, txtAddress1, txtAddress2, txtAddress3, txtNationality,
            txtCity, txtState, txtPincode, txtSpecify, txtOccupation, txtPlaceOfWork, txtOrganizationName;

    EditText txtVehicleMake, txtVehicleColor, txtVehicleRegistrationNumber;

    /**
     * A single dialog handle is shared by the startup note and the add-vehicle popup. Each show
     * method overwrites it, so every dismiss call acts on whichever dialog was created last.
     */
    private AlertDialog alertDialog;
    private Button btnSend, btnAddVeicle;
    private RelativeLayout btnBack, termsLayout;
    private TextView txtCalender;
    private LinearLayout btnCalender, parent, AddVehicleLayout;
    ImageIntent imageIntent;
    ImageView imgBack;
    Intent intent;
    private CircleImageView imgProfilePic;
    private RadioButton radioHandicapYes, radioHandicapNo, radioVehicleYes, radioVehicleNo;

    /*Closes this screen when a FINISH_Profile broadcast arrives*/
    public BroadcastReceiver MyCreateProfileBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("OnRecive call","===");
            finish();
        }
    };

    Spinner spinerVehicleType, spinerFuelType;
    /**
     * Order matters here: onItemSelected turns the spinner position into an index into this array,
     * so Female, Male and Transgender are sent as "0", "1" and "2".
     */
    String[] catArray = {"Female", "Male", "Transgender"};
    /**
     * vType and fType hold the add-vehicle dialog's spinner choices. Only a real selection
     * overwrites them, so each keeps a value from an earlier dialog until the user picks again.
     */
    String vType = "";
    String fType = "";
    /**
     * make, color and regno are cleared when the user answers No to owning a vehicle. The
     * add-vehicle flow reads the dialog's own fields instead.
     */
    String make = "";
    String color = "";
    String regno = "";
    String VEHICLE_TYPE_SPINER_LABLE = "Select vehicle type";
    String FUEL_SPINER_LABLE = "Select Fuel Type";
    String[] vehicleTypeArray = {"2 seater", "5 seater", "7 seater"};
    String[] fuelTypeArray = {"Petrol", "Diesel", "CNG"};
    ArrayAdapter<String> adapterVehicleType, adapterFuelType;
    /**
     * One CarBean is appended for each vehicle the server accepts.
     */
    ArrayList<CarBean> carArrayList = new ArrayList<>();
    String surl = "";

    AlertDialog.Builder alertDialogBuilder;
    private Context ctx;
    ArrayAdapter<String> adapterGender;
    private Spinner spinerGender;

    AppPrefs prefs;
    private IntentFilter intentFilter;
    /**
     * These are snapshots of the form taken by sendData. They stay null until the first Send, and
     * validData reads them.
     */
    private String firstName, lastName, phone, email, address1,
            address2, address3, organizationName, nationality,
            city, state, pincode, specify, occupation, placeOfWork;
    /**
     * Holds the zero-based catArray index as a string and is set only by the gender spinner. Empty
     * means no gender has been chosen yet.
     */
    private String gender = "";
    /**
     * Copied from txtCalender, which onDateSet fills in yyyy-MM-dd form.
     */
    private String dob = "";
    /**
     * path is the file reported by onImageFileCreated and is used for the request 34 result.
     * picURL is the cropped image path returned by CropActivity.
     */
    private String picURL = "", path;
    /**
     * These flags are sent as 0 or 1 and are set by the radio buttons. isHandicap 1 makes the
     * handicap description required, and isVehicle 1 requires at least one added vehicle.
     */
    private int isHandicap = 0, isVehicle = 0;
    private String CATEGORY_SPINER_LABLE = "Select Gender";
    /**
     * Holds the Base64 text of the cropped profile picture; validData refuses to submit while it
     * is empty.
     */
    private String image = "";
    private boolean isVehicleAdded = false;
    private String vehType = "";
    private String fuelType = "";
    /**
     * Counts the vehicle rows the server has confirmed. It goes up after a successful add and down
     * after a successful delete, and isVehicleAdded drops to false once it reaches zero or below.
     */
    private int count = 0;
    Calendar c;
    DateOfBirthDialog dobDialog;
    private JsonObject jsonObject;
    /**
     * Guards the city lookup so that pressing Done or Next and then losing focus runs the lookup
     * only once. It is reset when the field regains focus.
     */
    private boolean isCityFocusLost = false;

    /**
     * Pairs with the registerReceiver call in onCreate so the receiver does not stay registered
     * after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(MyCreateProfileBroadcast);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_profile);
        ctx = this;
        prefs = AppPrefs.getInstance(ctx);
        // The receiver is registered before the views exist, so a FINISH_Profile broadcast can
        // close this screen at any time while it is alive.
        intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.FINISH_Profile);
        registerReceiver(MyCreateProfileBroadcast, intentFilter);
        // Views must be looked up before the listeners below are attached to them. The note dialog
        // is shown straight away and can be closed only through its Done button.
        initViews();
        showConfirmDialog();
        c = Calendar.getInstance();
        // This activity is passed as the OnImageChoosenListener, whose onImageFileCreated stores
        // the capture path in path.
        imageIntent = new ImageIntent(this, this);
        btnSend.setOnClickListener(this);
        btnAddVeicle.setOnClickListener(this);
        imgProfilePic.setOnClickListener(this);
        btnCalender.setOnClickListener(this);
        radioHandicapYes.setOnClickListener(this);
        radioHandicapNo.setOnClickListener(this);
        radioVehicleYes.setOnClickListener(this);
        radioVehicleNo.setOnClickListener(this);
        spinerGender.setOnItemSelectedListener(this);
        txtCity.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus loss starts the state lookup only when the flag is clear and the city is
                // not blank. For example, typing "Pune" and then tapping another field sets the
                // flag and fires exactly one request.
                if (!hasFocus) {
                    if (!isCityFocusLost) {
                        isCityFocusLost = true;
                        if (!txtCity.getText().toString().trim().equals("")) {
                            getStateAddressUsingCity();
                        }
                    }
                } else {
                    // Regaining focus re-arms the lookup for the next time the user leaves the
                    // field.
                    isCityFocusLost = false;
                }
            }
        });

        txtCity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles the keyboard's Done, Go and Next actions. Returning true consumes the
                // action, and the flag set here stops the following focus loss from sending the
                // request a second time.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (!isCityFocusLost) {
                        isCityFocusLost = true;
                        if (!txtCity.getText().toString().trim().equals("")) {
                            getStateAddressUsingCity();
                        }
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, showing one snackbar for
     * it, so the user fixes problems one at a time. It returns true only when every check passes.
     * Because it reads the snapshots made by sendData, it must run after them. Presence checks
     * come before the email and phone format checks, and the photo and vehicle checks come last.
     */
    public boolean validData() {
        boolean IsValid = false;
        if (firstName.trim().equals("")) {
            ToastUtil.showShortSnackBar(parent, "Please enter first name.");

        }  else if (lastName.trim().equals("")) {
            ToastUtil.showShortSnackBar(parent, "Please enter last name.");

        } else if (gender.trim().equals(""))
        {
            ToastUtil.showShortSnackBar(parent,"Please select gender");
        }
        else if (dob.trim().equals("")) {
            ToastUtil.showShortSnackBar(parent, "Please enter date of birth.");
        } else if (address1.trim().equals("")) {
            ToastUtil.showShortSnackBar(parent, "Please enter address1");

        } else if (city.trim().equals("")) {
            ToastUtil.showShortSnackBar(parent, "Please enter city.");

        } else if (state.trim().equals("")) {
            ToastUtil.showShortSnackBar(parent, "Please enter state.");

        } else if (pincode.trim().equals("")) {
            ToastUtil.showShortSnackBar(parent, "Please enter pincode.");

        } else if (email.trim().equals("")) {
            ToastUtil.showShortSnackBar(parent, "Please enter email.");

        } else if (phone.trim().equals("")) {
            ToastUtil.showShortSnackBar(parent, "Please enter phone.");

        } else if (isHandicap == 1 && specify.trim().equals(""))
        {
            ToastUtil.showShortSnackBar(parent,"Please specify handicap");
        }
        else if (nationality.trim().equals("")) {
            ToastUtil.showShortSnackBar(parent, "Please enter nationality.");

        } else if (occupation.trim().equals("")) {
            ToastUtil.showShortSnackBar(parent, "Please enter occupation.");

        } else if (organizationName.trim().equals("")) {
            ToastUtil.showShortSnackBar(parent, "Please enter organization name.");

        } else if ( placeOfWork.trim().equals("")) {
            ToastUtil.showShortSnackBar(parent, "Please enter place of work");

        } else if (!new Validation().isEmailValid(email))
            ToastUtil.showShortSnackBar(parent, "Please enter valid email.");
        else if (!new Validation().isValidPhone(phone))
            ToastUtil.showShortSnackBar(parent, "Please enter valid phone.");
        else if (image.trim().equals("")) {
            ToastUtil.showShortSnackBar(parent, "Please upload image.");
        } else if (isVehicle == 1 && !isVehicleAdded) {
            ToastUtil.showShortSnackBar(parent, "Please add vehicle.");
        } else {
            IsValid = true;
        }

        return IsValid;
    }

    private void initViews() {
        txtFirstName = (EditText) findViewById(R.id.txtFirstName);
        txtLastName = (EditText) findViewById(R.id.txtLastName);
        txtAddress1 = (EditText) findViewById(R.id.txtAddress1);
        txtCity = (EditText) findViewById(R.id.txtCity);
        txtState = (EditText) findViewById(R.id.txtState);
        txtPincode = (EditText) findViewById(R.id.txtPincode);
        txtPhone = (EditText) findViewById(R.id.txtPhone);
        txtEmail = (EditText) findViewById(R.id.txtEmail);
        txtSpecify = (EditText) findViewById(R.id.txtSpecify);
        txtNationality = (EditText) findViewById(R.id.txtNationality);
        txtOccupation = (EditText) findViewById(R.id.txtOccupation);
        txtOrganizationName = (EditText) findViewById(R.id.txtOrganizationName);
        txtPlaceOfWork = (EditText) findViewById(R.id.txtPlaceOfWork);
        btnSend = (Button) findViewById(R.id.btnSend);
        btnAddVeicle = (Button) findViewById(R.id.btnAddVeicle);
        txtCalender = (TextView) findViewById(R.id.txtCalender);
        imgProfilePic = (CircleImageView) findViewById(R.id.imgProfilePic);

        radioHandicapYes = (RadioButton) findViewById(R.id.radioHandicapYes);
        radioHandicapNo = (RadioButton) findViewById(R.id.radioHandicapNo);
        radioVehicleYes = (RadioButton) findViewById(R.id.radioVehicleYes);
        radioVehicleNo = (RadioButton) findViewById(R.id.radioVehicleNo);

        spinerGender = (Spinner) findViewById(R.id.spinerGender);
        parent = (LinearLayout) findViewById(R.id.parent);
        AddVehicleLayout = (LinearLayout) findViewById(R.id.AddVehicleLayout);
        btnCalender = (LinearLayout) findViewById(R.id.btnCalender);

        adapterGender = new ArrayAdapter<>(this, R.layout.textview_layout_spiner, catArray);
        adapterGender.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinerGender.setPrompt("Select a gender");

        // The plain gender adapter is wrapped with the "Select Gender" label. onItemSelected
        // treats position 0 as that label row and shifts the real items down by one.
        spinerGender.setAdapter(
                new NothingSelectedSpinnerAdapter(adapterGender, R.layout.spiner_default_text_layout,
                        this, CATEGORY_SPINER_LABLE));

        // Closes the soft keyboard when the gender spinner gains focus.
        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                switch (v.getId()) {

                    case R.id.spinerGender:
                        if (hasFocus) {
                            hideSoftKeyBoard();
                        }
                        break;

                }
            }
        };

        spinerGender.setOnFocusChangeListener(focusChangeListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * A single dispatcher, chosen by view id, handles every clickable view registered in onCreate.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgProfilePic:
                imageIntent.showImageChooser();
                break;

            case R.id.btnCalender:

                Common.hideSoftKeyBoard(this);

                dobDialog = new DateOfBirthDialog(this, this);
                dobDialog.show();

                break;
            case R.id.radioHandicapYes:
                // Showing txtSpecify lets the user enter a handicap description, which validData
                // requires while isHandicap is 1.
                isHandicap = 1;
                txtSpecify.setVisibility(View.VISIBLE);
                break;

            case R.id.radioHandicapNo:
                // Clears both the field and the cached specify string so an old description is
                // neither validated nor sent.
                isHandicap = 0;
                txtSpecify.setText("");
                txtSpecify.setVisibility(View.GONE);
                specify = "";
                break;
            case R.id.radioVehicleYes:
                // Answering Yes enables the add button and opens the add-vehicle dialog right
                // away.
                isVehicle = 1;
                btnAddVeicle.setEnabled(true);
                showAddCarDialog();
                break;

            case R.id.radioVehicleNo:
                // Answering No disables further adds. Rows already added stay on screen, and count
                // and isVehicleAdded keep their values.
                isVehicle = 0;
                make = "";
                color = "";
                regno = "";
                btnAddVeicle.setEnabled(false);
                break;
            case R.id.btnAddVeicle:
                showAddCarDialog();
                break;
            case R.id.btnSend:
                sendData();
                break;
            default:
                break;
        }
    }

    /**
     * Copies every form value, trimmed, into the member strings and submits only if validData
     * passes. Gender and image are not read here because the spinner and crop callbacks set them
     * directly.
     */
    private void sendData() {
        firstName = txtFirstName.getText().toString().trim();
        lastName = txtLastName.getText().toString().trim();
        address1 = txtAddress1.getText().toString().trim();
        city = txtCity.getText().toString().trim();
        state = txtState.getText().toString().trim();
        pincode = txtPincode.getText().toString().trim();
        email = txtEmail.getText().toString().trim();
        phone = txtPhone.getText().toString().trim();
        specify = txtSpecify.getText().toString().trim();
        nationality = txtNationality.getText().toString().trim();
        occupation = txtOccupation.getText().toString().trim();
        placeOfWork= txtPlaceOfWork.getText().toString().trim();
        // The date is read back from the label that onDateSet wrote.
        dob = txtCalender.getText().toString().trim();
        organizationName = txtOrganizationName.getText().toString().trim();

        if (validData()) {
            callCreateProfileApi();
        }


    }

    /**
     * Builds the JSON body from the member snapshots plus the stored user id and posts it. On
     * success it saves email and mobile from the returned Result and opens
     * CreateProfileSecondActivity without finishing this screen.
     */
    private void callCreateProfileApi() {


        jsonObject = new JsonObject();

        jsonObject.addProperty("userId", prefs.getData(SpKey.UID,""));
        jsonObject.addProperty("firstName", firstName);
        jsonObject.addProperty("lastName", lastName);
        jsonObject.addProperty("gender", gender);
        jsonObject.addProperty("mobile", phone);
        jsonObject.addProperty("email", email);
        // isHandicap is sent as the string "0" or "1", while isVehicle below is added as a number.
        jsonObject.addProperty("isHandicap", "" + isHandicap);
        jsonObject.addProperty("handicaptype", "" + specify);
        jsonObject.addProperty("nationality", nationality);
        jsonObject.addProperty("dob", dob);
        // address1 is sent under both the address key and the araeOfResidance key.
        jsonObject.addProperty("address", address1);
        jsonObject.addProperty("organization", organizationName);
        jsonObject.addProperty("araeOfResidance", address1);
        jsonObject.addProperty("city", city);
        jsonObject.addProperty("state", state);
        jsonObject.addProperty("pinCode", pincode);
        jsonObject.addProperty("profileImage", image);
        jsonObject.addProperty("imageType", "image");
        jsonObject.addProperty("occupation", occupation);
        jsonObject.addProperty("workPlace", placeOfWork);
        jsonObject.addProperty("isVehicle", isVehicle);

        Common.showProgress(ctx);
        AppPrefs.setStrictHostnameVerifier(this);
        // The 120000 ms limit gives this request two minutes, twice the limit used by the other
        // requests; its body includes the Base64 image.
        Ion.with(this)
                .load(API.CreateProfile)
                .setTimeout(120000)
                .setJsonObjectBody(jsonObject)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result1) {
                        Log.d("calllll", "callllll");
                        // The progress indicator is hidden before any branch runs, so it goes away
                        // on success, error and empty replies alike.
                        Common.hideProgress(ctx);

                        if (e == null) {
                            if (result1 != null && result1 != "") {
                                Log.e("json2", result1);

                                try {
                                    JSONObject js = new JSONObject(result1);
                                    // isSuccess is compared through toString, so both a JSON
                                    // boolean true and the string "true" count as success.
                                    if (js.get("isSuccess").toString().equalsIgnoreCase("true")) {
                                        Common.showToast(ctx, js.getString("message"));
                                        // Result is read with getString and then reparsed, which
                                        // accepts it whether the server sends a nested object or
                                        // JSON text.
                                        JSONObject resultObj = new JSONObject(js.getString("Result"));

                                        //save email id and mobile
                                        prefs.putData(SpKey.EMAIL, resultObj.getString("email"));
                                        prefs.putData(SpKey.MOBILE, resultObj.getString("mobile"));
                                        // The next step starts on top of this activity, which
                                        // stays in the back stack until it finishes, for example
                                        // through the FINISH_Profile broadcast.
                                        intent = new Intent(EditProfileActivity.this, CreateProfileSecondActivity.class);
                                        startActivity(intent);
                                    } else {
                                        Common.showToast(ctx, js.getString("message"));
                                    }

                                } catch (JSONException jsonError) {
                                    jsonError.printStackTrace();
                                    // A malformed reply, including one missing isSuccess, message
                                    // or Result, ends up here and shows the same snackbar as a
                                    // request failure.
                                    ToastUtil.showShortSnackBar(parent, "Netwro Error");
                                }
                            }

                        } else {
                            e.printStackTrace();
                            ToastUtil.showShortSnackBar(parent, "Netwro Error");
                        }
                    }
                });

    }

    /**
     * Looks up the state in two steps. The HTTP geocode API turns the city text into coordinates,
     * then the platform Geocoder turns those coordinates back into an Address whose admin area
     * fills txtState. Failures at either step are only logged, and the state field is left
     * unchanged.
     */
    private void getStateAddressUsingCity() {
        hideSoftKeyBoard();
        String city = txtCity.getText().toString().trim();
        // Uri.encode escapes the city text, so "New Delhi" is sent as New%20Delhi.
        String url = API.GEOCODE_URL + "/maps/api/geocode/json?address=" + Uri.encode(city) + "&sensor=false";
        Ion.with(this)
                .load(url.trim())
                .setTimeout(60000)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result1) {
                        Log.d("calllll", "callllll");

                        if (e == null) {
                            if (result1 != null && result1 != "") {
                                Log.e("json2", result1);
                                try {
                                    JSONObject js = new JSONObject(result1);
                                    // Only a status of OK is used; any other status leaves the
                                    // state field untouched.
                                    if (js.getString("status").toString().equalsIgnoreCase("ok")) {
                                        JSONArray jsonArray = js.getJSONArray("results");
                                        jsonArray.getJSONObject(0).getString("formatted_address");

                                        // Only the first result's coordinates are used; any later
                                        // candidates are ignored.
                                        String lat = jsonArray.getJSONObject(0).getJSONObject("geometry")
                                                .getJSONObject("location")
                                                .getString("lat");
                                        String lng = jsonArray.getJSONObject(0).getJSONObject("geometry")
                                                .getJSONObject("location")
                                                .getString("lng");

                                        Geocoder geocoder;
                                        List<Address> addresses;
                                        geocoder = new Geocoder(EditProfileActivity.this, Locale.getDefault());
                                        try {
                                            // Asks for at most one address, and can throw
                                            // IOException when the platform service fails. A null
                                            // or empty list simply ends the lookup.
                                            addresses = geocoder.getFromLocation(Double.parseDouble(lat), Double.parseDouble(lng), 1);
                                            if (addresses == null || addresses.isEmpty()) return;
                                            // getAdminArea gives the state or province level of
                                            // the Address, and that value is copied into txtState.
                                            String myState = addresses.get(0).getAdminArea();
                                            Log.e("1=", "" + addresses.get(0).getAddressLine(0));
                                            Log.e("2=", "" + addresses.get(0).getAddressLine(1));
                                            Log.e("3=", "" + addresses.get(0).getAdminArea());
                                            Log.e("4=", "" + addresses.get(0).getFeatureName());
                                            Log.e("4=", "" + addresses.get(0).getSubAdminArea());
                                            txtState.setText("" + myState);
                                        } catch (IOException ioe) {
                                            ioe.printStackTrace();
                                        }

                                    }

                                } catch (JSONException jsonError) {
                                    jsonError.printStackTrace();
                                }
                            }

                        } else {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Keeps the path of the file created for a camera capture so the request 34 result can crop it
     * later.
     */
    @Override
    public void onImageFileCreated(String path) {
        this.path = path;
    }

    /**
     * DatePicker months are zero-based, so one is added, and both month and day are zero-padded.
     * For example, picking 1990, month 0, day 5 yields "1990-01-05".
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        monthOfYear = monthOfYear + 1;

        String date1 = year
                + "-"
                + (monthOfYear < 10 ? "0" + monthOfYear : monthOfYear)
                + "-"
                + (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth);

        txtCalender.setText("" + date1);
    }

    /**
     * Requests 21 and 34 deliver a picked image URI or a camera file, and both are passed to
     * doCrop. Request 22 is the CropActivity result, which becomes the displayed picture and the
     * Base64 image.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every branch requires RESULT_OK, so a cancelled picker, camera or crop changes nothing.
        if (resultCode == RESULT_OK && requestCode == 21) {
            Uri selectedImage = data.getData();
            String[] filePath = {MediaStore.Images.Media.DATA};
            try {
                // The content URI is resolved to a file path through the MediaStore DATA column;
                // if that column is null, the URI's own path is used instead. Any failure, such as
                // a null cursor, is caught and logged, and no crop starts.
                Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePath[0]);
                String picturePath = c.getString(columnIndex);
                c.close();
                if (picturePath == null)
                    picturePath = selectedImage.getPath();

                doCrop(picturePath);

            } catch (Exception e) {
                e.printStackTrace();

            }
        } else if (resultCode == RESULT_OK && requestCode == 34) {
            // Request 34 has no URI to read. It relies on the path stored by onImageFileCreated,
            // and a null path skips the crop.
            if (path != null) {
                doCrop(path);
            }

        } else if (resultCode == RESULT_OK && requestCode == 22) {
            // CropActivity returns the cropped file path in the imgpath extra, the same key doCrop
            // uses to send the path in.
            String pic_url = data.getExtras().getString("imgpath");
            picURL = pic_url;

            if (picURL != null) {
                // Ion decodes the cropped file asynchronously and image is set only when a bitmap
                // arrives, so Send can still fail the photo check while the decode is pending.
                Ion.with(this)
                        .load(pic_url)
                        .asBitmap()
                        .setCallback(new FutureCallback<Bitmap>() {
                            @Override
                            public void onCompleted(Exception e, Bitmap bm) {
                                if (e == null) {
                                    if (bm != null) {
                                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                                        // PNG is lossless, so Bitmap.compress ignores the quality
                                        // value 40 here.
                                        bm.compress(Bitmap.CompressFormat.PNG, 40, out);
                                        Log.e("croper path bitmap", "" + bm);
                                        imgProfilePic.setImageBitmap(bm);
                                        byte[] byteArray = out.toByteArray();
                                        // Base64.DEFAULT output includes line breaks; this string
                                        // is later sent as profileImage.
                                        image = Base64.encodeToString(byteArray, Base64.DEFAULT);

                                    }
                                } else {
                                    e.printStackTrace();
                                }


                            }

                        });

            }
        }
    }

    /**
     * Sends the image path to CropActivity under request 22, whose result onActivityResult turns
     * into the profile picture.
     */
    private void doCrop(String picturePath) {
        Intent croperIntent = new Intent(EditProfileActivity.this, CropActivity.class);
        croperIntent.putExtra("imgpath", picturePath);
        startActivityForResult(croperIntent, 22);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the label row, so only later positions count, and position minus one
        // indexes catArray. Re-selecting the label keeps the previous gender.
        if (((Spinner) parent).getId() == R.id.spinerGender) {
            if (position > 0)
                gender = "" + (position - 1);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Builds a new modal dialog on each call. Its spinners write into vType and fType, and Done
     * validates the five values and calls callAddVehicleApi, which dismisses the dialog only after
     * the server accepts the vehicle. Cancel dismisses it without saving.
     */
    private void showAddCarDialog() {

        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.popup_add_vehicle, null);

        alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);

        //arrays

        String VEHICLE_TYPE_SPINER_LABLE = "Select vehicle type";
        String FUEL_SPINER_LABLE = "Select Fuel Type";
        String[] vehicleTypeArray = {"2 seater", "5 seater", "7 seater"};
        String[] fuelTypeArray = {"CNG", "Diesel", "Petrol"};
        //variables

        final TextView tvCancel = (TextView) promptsView.findViewById(R.id.tvCancel);
        final TextView tvDone = (TextView) promptsView.findViewById(R.id.tvDone);

        final EditText txtVehicleMake = (EditText) promptsView.findViewById(R.id.txtVehicleMake);
        final EditText txtVehicleRegistrationNumber = (EditText) promptsView.findViewById(R.id.txtVehicleRegistrationNumber);
        final EditText txtVehicleColor = (EditText) promptsView.findViewById(R.id.txtVehicleColor);
        final Spinner spinerVehicleType = (Spinner) promptsView.findViewById(R.id.spinerVehicleType);
        final Spinner spinerFuelType = (Spinner) promptsView.findViewById(R.id.spinerFuelType);


        ArrayAdapter<String> adapterVehicleType = new ArrayAdapter<String>(this, R.layout.textview_layout_spiner, vehicleTypeArray);
        adapterVehicleType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinerVehicleType.setPrompt("Select Vehicle Type");

        spinerVehicleType.setAdapter(
                new NothingSelectedSpinnerAdapter(adapterVehicleType, R.layout.spiner_default_text_layout,
                        this, VEHICLE_TYPE_SPINER_LABLE));


        ArrayAdapter<String> adapterFuelType = new ArrayAdapter<String>(this, R.layout.textview_layout_spiner, fuelTypeArray);
        adapterFuelType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinerFuelType.setPrompt("Select Fuel Type");

        spinerFuelType.setAdapter(
                new NothingSelectedSpinnerAdapter(adapterFuelType, R.layout.spiner_default_text_layout,
                        this, FUEL_SPINER_LABLE));


        // One listener serves both spinners and tells them apart by id. The label row at position
        // 0 never overwrites a stored choice.
        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (((Spinner) parent).getId() == R.id.spinerVehicleType) {
                    if (position > 0)
                        vType = spinerVehicleType.getItemAtPosition(position).toString();
                } else if (((Spinner) parent).getId() == R.id.spinerFuelType) {
                    if (position > 0)
                        fType = spinerFuelType.getItemAtPosition(position).toString();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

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
                hideSoftKeyBoard();

                if (validVehicleData(fType, vType, txtVehicleMake.getText().toString().trim(),
                        txtVehicleColor.getText().toString().trim(), txtVehicleRegistrationNumber.getText().toString().trim())) {
                    callAddVehicleApi(fType, vType, txtVehicleMake.getText().toString().trim(),
                            txtVehicleColor.getText().toString().trim(), txtVehicleRegistrationNumber.getText().toString().trim());
                }
            }
        });

        // The dialog ignores the back key and outside taps, so it closes only through Cancel or a
        // successful add.
        alertDialog = alertDialogBuilder.create();

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();

    }

    /**
     * Checks type, fuel, make, color and registration in that order and shows a snackbar for the
     * first blank value. It returns true only when all five are filled, and the snackbar appears
     * on the activity's parent layout behind the dialog.
     */
    private boolean validVehicleData(String ftype, String vtype, String make, String color, String reggno) {
        boolean status = false;
        if (vtype.toString().trim().equals("")) {
            ToastUtil.showShortSnackBar(parent, "Please select vehicle type");
        } else if (ftype.toString().trim().equals("")) {
            ToastUtil.showShortSnackBar(parent, "Please select fuel type");

        } else if (make.toString().trim().equals("")) {
            ToastUtil.showShortSnackBar(parent, "Please enter make");

        } else if (color.toString().trim().equals("")) {
            ToastUtil.showShortSnackBar(parent, "Please enter color of vehicle");

        } else if (reggno.toString().trim().equals("")) {
            ToastUtil.showShortSnackBar(parent, "Please enter registration number of vehicle");

        } else {
            status = true;
        }
        return status;
    }

    /**
     * Posts the vehicle with the stored user id. On success it records a CarBean, adds a row
     * tagged with the vehicleId from Result, sets isVehicleAdded, increments count and closes the
     * dialog. On failure the dialog stays open so the user can try again.
     */
    private void callAddVehicleApi(final String ftype, final String vtype, final String make, final String color, final String regno) {


        jsonObject = new JsonObject();

        jsonObject.addProperty("userId", prefs.getData(SpKey.UID,""));
        jsonObject.addProperty("vehicleType", vtype);
        jsonObject.addProperty("fuelType", ftype);
        jsonObject.addProperty("make", make);
        jsonObject.addProperty("color", color);
        jsonObject.addProperty("number", regno);

        Common.showProgress(ctx);
        AppPrefs.setStrictHostnameVerifier(this);
        Ion.with(this)
                .load(API.AddVehicle)
                .setTimeout(60000)
                .setJsonObjectBody(jsonObject)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result1) {
                        Log.d("calllll", "callllll");
                        Common.hideProgress(ctx);

                        if (e == null) {
                            if (result1 != null && result1 != "") {
                                Log.e("json2", result1);

                                JSONObject js;
                                try {

                                    js = new JSONObject(result1);
                                    if (js.get("isSuccess").toString().equalsIgnoreCase("true")) {

                                        Common.showToast(ctx, js.getString("message"));

                                        carArrayList.add(new CarBean("12", regno, vtype, ftype, make, color));

                                        // The row's delete button later sends this server
                                        // vehicleId back, which is why the id comes from Result.
                                        inflateCarItemOnScreen(ftype, vtype, make, color, regno, js.getJSONObject("Result").getString("vehicleId"));
                                        isVehicleAdded = true;
                                        count++;
                                        alertDialog.dismiss();

                                    } else {
                                        Common.showToast(ctx, js.getString("message"));
                                    }

                                } catch (JSONException jsonError) {
                                    jsonError.printStackTrace();
                                    Common.showToast(ctx, "Network Error");
                                }
                            }

                        } else {
                            e.printStackTrace();
                            Common.showToast(ctx, "Network Error");
                        }
                    }
                });
    }


    /**
     * Asks the server to delete vehicle vid and, only on success, removes myView from
     * AddVehicleLayout and decrements count. With one vehicle, count goes from 1 to 0 and
     * isVehicleAdded becomes false, so validData again demands a vehicle while Yes is selected.
     */
    private void callDeleteVehicleApi(final View myView, String vid) {


        jsonObject = new JsonObject();

        jsonObject.addProperty("userId", prefs.getData(SpKey.UID,""));
        jsonObject.addProperty("vehicleId", vid);

        Common.showProgress(ctx);
        AppPrefs.setStrictHostnameVerifier(this);
        Ion.with(this)
                .load(API.deleteVehicle)
                .setTimeout(60000)
                .setJsonObjectBody(jsonObject)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result1) {
                        Log.d("calllll", "callllll");
                        Common.hideProgress(ctx);

                        if (e == null) {
                            if (result1 != null && result1 != "") {
                                Log.e("json2", result1);

                                JSONObject js;
                                try {

                                    js = new JSONObject(result1);
                                    if (js.get("isSuccess").toString().equalsIgnoreCase("true")) {
                                        Common.showToast(ctx, js.getString("message"));
                                        AddVehicleLayout.removeView(myView);
                                        count--;
                                        if (count <= 0) {
                                            isVehicleAdded = false;
                                        }
                                    } else {
                                        Common.showToast(ctx, js.getString("message"));
                                    }

                                } catch (JSONException jsonError) {
                                    jsonError.printStackTrace();
                                    Common.showToast(ctx, "Network Error");
                                }
                            }

                        } else {
                            e.printStackTrace();
                            Common.showToast(ctx, "Network Error");
                        }
                    }
                });
    }


    /**
     * Adds one row per vehicle to AddVehicleLayout with margins of 20, 10, 20 and 0 pixels and
     * fills its five text views from the arguments.
     */
    private void inflateCarItemOnScreen(String fd, String vd, String make, String color, String reg, String vid) {

        final View myView = LayoutInflater.from(this).inflate(R.layout.car_item_dynamic, null);

        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        buttonLayoutParams.setMargins(20, 10, 20, 0);
        myView.setLayoutParams(buttonLayoutParams);

        TextView vehicleType_dy = (TextView) myView.findViewById(R.id.vehicleType_dy);
        TextView fuelType_dy = (TextView) myView.findViewById(R.id.fuelType_dy);
        TextView vehMake_dy = (TextView) myView.findViewById(R.id.vehMake_dy);
        TextView vehColor_dy = (TextView) myView.findViewById(R.id.vehColor_dy);
        TextView vehRegNo_dy = (TextView) myView.findViewById(R.id.vehRegNo_dy);
        ImageView imgDelete_dy = (ImageView) myView.findViewById(R.id.imgDelete_dy);

        AddVehicleLayout.addView(myView);

        // The tag is the only link between the row and the server record; the delete click reads
        // it back.
        myView.setTag(vid);
        vehicleType_dy.setText(vd);
        fuelType_dy.setText(fd);
        vehMake_dy.setText(make);
        vehColor_dy.setText(color);
        vehRegNo_dy.setText(reg);

        imgDelete_dy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("del clicked", "" + myView.getTag());
                callDeleteVehicleApi(myView, myView.getTag().toString());
            }
        });


    }

    /**
     * Shows the "Note" popup at startup. Done closes it only when Common.isConnected returns true;
     * otherwise the non-cancelable popup stays up in front of the form.
     */
    private void showConfirmDialog() {

        View promptsView = LayoutInflater.from(this).inflate(R.layout.popup_confirm_popup, null);
        alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);
        final TextView tvDone = (TextView) promptsView.findViewById(R.id.tvDone);
        final TextView messageView = (TextView) promptsView.findViewById(R.id.tvMessage);
        final TextView tvTitle = (TextView) promptsView.findViewById(R.id.popup_title);
        tvTitle.setText("Note");


        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Common.isConnected(ctx)) {
                    alertDialog.dismiss();
                }
            }
        });


        alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();

    }


    /**
     * Hides the keyboard for the currently focused view; with nothing focused it does nothing.
     */
    public void hideSoftKeyBoard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Routes the custom dialog's date through onDateSet with a null view, so its month receives
     * the same plus-one shift and zero-padding.
     */
    @Override
    public void onDateOfBirthSelected(int year, int monthOfYear, int dayOfMonth) {
        onDateSet(null, year, monthOfYear, dayOfMonth);
    }
}
