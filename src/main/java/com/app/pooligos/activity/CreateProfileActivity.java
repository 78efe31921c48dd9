/*
 * Shows a profile form that either creates a new profile or edits an existing one, depending on
 * the logged-in flag in AppPrefs. In edit mode it fetches the profile from the server and fills
 * the form through parseJsonAndSetValues and setVehicleList. In create mode it prefills the phone,
 * email and, after a social sign-in, the name, gender and picture from intent extras. A picked
 * picture goes through onActivityResult to CropActivity and back, then is stored as a Base64 PNG
 * in image. Vehicles are added or deleted on the server straight away, while sendData gathers,
 * validates and posts the rest. A FINISH_Profile broadcast closes the screen.
 */
package com.app.pooligos.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.pooligos.R;
import com.app.pooligos.adapter.NothingSelectedSpinnerAdapter;
import com.app.pooligos.dialog.DateOfBirthDialog;
import com.app.pooligos.model.CarBean;
import com.app.pooligos.singleton.CarList;
import com.app.pooligos.utils.API;
import com.app.pooligos.utils.AppPrefs;
import com.app.pooligos.utils.Common;
import com.app.pooligos.utils.Constants;
import com.app.pooligos.utils.ImageIntent;
import com.app.pooligos.utils.SpKey;
import com.app.pooligos.utils.ToastUtil;
import com.app.pooligos.utils.Validation;
import com.app.pooligos.views.CircleImageView;
import com.app.pooligos.views.CustomProgress;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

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
 * The activity is its own click listener, image-chooser callback, gender spinner listener and
 * date-of-birth callback, so each of these routes back into the shared fields below.
 */
public class CreateProfileActivity extends AppCompatActivity implements OnClickListener, ImageIntent.OnImageChoosenListener, AdapterView.OnItemSelectedListener, DateOfBirthDialog.OnDateOfBirthSelectionListener {
    private Context ctx;
    private Button btnSend, btnAddVeicle;
    private TextView txtTitle, txtPlaceOfWork;
    private LinearLayout btnCalender;
    /**
     * Never assigned here, so it stays 0; the map screen is actually opened with the literal
     * request code 99, which onActivityResult checks.
     */
    public static int REQ_MAP_ACTIVITY;
    private CircleImageView imgProfilePic;
    ImageIntent imageIntent;
    private String path;
    ImageView imgBack;

    /**
     * Apart from dob, these start as null and are filled from the trimmed text fields in sendData
     * just before validData reads them.
     */
    private String firstName, lastName, address1, city, state, pincode, email, phone, specify, nationality, occupation, placeOfWork, dob = "", organizationName, address2, address3;
    String surl = "";
    /**
     * tolat and tolng receive the workplace coordinates from the map screen's result (request 99);
     * picURL keeps the path returned by the crop screen.
     */
    private String tolat = "", fromlat = "", tolng = "", fromlng = "", picURL = "";
    /**
     * Both are 0/1 flags sent to the server; isVehicle also turns on the rule in validData that at
     * least one vehicle must already be added.
     */
    private int isHandicap = 0, isVehicle = 0;
    /**
     * gender holds the server's gender code as a string, which is the index into catArray. The
     * spinner has a placeholder row at position 0, so picking "Male" (index 1) gives position 2,
     * and onItemSelected stores "1".
     */
    private String gender = "", CATEGORY_SPINER_LABLE = "Select Gender";
    /**
     * Base64 text of the current profile picture as PNG; validData refuses to submit while it is
     * empty, and it is sent as profileImage.
     */
    private String image = "";
    /**
     * True once at least one vehicle exists on the server for this user, either added in this
     * session or loaded in edit mode.
     */
    private boolean isVehicleAdded = false;
    /**
     * Rebuilt from scratch as the request body by each of the create, add-vehicle and
     * delete-vehicle calls.
     */
    private JsonObject jsonObject;
    /**
     * Holds whichever dialog was shown last, either the Note dialog or the add-car dialog; the
     * buttons inside each dialog dismiss through this field.
     */
    private AlertDialog alertDialog;
    AlertDialog.Builder alertDialogBuilder;
    private LinearLayout parent;
    private LinearLayout AddVehicleLayout;
    private RadioButton radioHandicapYes, radioHandicapNo, radioVehicleYes, radioVehicleNo;
    private Spinner spinerGender;
    private String vehType = "", fuelType = "";
    ArrayAdapter<String> adapterGender, adapterVehicleType, adapterFuelType;
    EditText txtVehicleMake, txtVehicleColor, txtVehicleRegistrationNumber;
    /**
     * Number of vehicle rows currently shown; while it is above 0, choosing "No vehicle" is
     * refused.
     */
    private int count = 0;
    Calendar calendar;
    Dialog dobDialog;
    /**
     * The order defines the gender codes: a code is the index in this array, and the spinner shows
     * it one position lower because of the placeholder row.
     */
    String catArray[] = {
            "Female",
            "Male",
            "Transgender"
    };
    private EditText txtFirstName, txtLastName, txtAddress1, txtCity, txtState, txtPincode, txtEmail, txtPhone, txtSpecify, txtNationality, txtOccupation, txtOrganizationName;
    private RatingBar ratingBar;
    private TextView txtCalender;
    /**
     * Stops a second geocode lookup when both the editor action and the focus loss fire for the
     * same edit; it is reset when the city field gains focus again.
     */
    private boolean isCityFocusLost = false;
    /**
     * vType and fType receive the add-car dialog's selections; the dialog builds its own local
     * labels, arrays and spinners, which shadow the other fields declared here.
     */
    String vType = "", fType = "", make = "", color = "", regno = "",
            VEHICLE_TYPE_SPINER_LABLE = "Select vehicle type",
            FUEL_SPINER_LABLE = "Select Fuel Type";
    Spinner spinerVehicleType, spinerFuelType;
    String vehicleTypeArray[] = {
            "2 seater",
            "5 seater",
            "7 seater"
    };
    /**
     * The add-car dialog uses its own local fuel array in a different order, so the order here has
     * no effect on what the dialog shows.
     */
    String fuelTypeArray[] = {
            "Petrol",
            "Diesel",
            "CNG"
    };
    /**
     * One CarBean per vehicle row. Deletion removes the entry at the row's index in
     * AddVehicleLayout, so this list and the layout's children have to stay in the same order, one
     * to one.
     */
    ArrayList<CarBean> carArrayList = new ArrayList<>();
    AppPrefs prefs;
    Intent intent;

    private RelativeLayout termsandcondition;
    private CheckedTextView termscheckbox;
    private TextView termstext;

    private IntentFilter intentFilter;
    /**
     * Closes this screen whenever a FINISH_Profile broadcast arrives; it is registered in onCreate
     * and unregistered in onDestroy.
     */
    public BroadcastReceiver MyCreateProfileBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("OnRecive call", "===");
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; without it the receiver would stay registered
        // after the activity is gone.
        unregisterReceiver(MyCreateProfileBroadcast);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_profile);
        ctx = this;
        prefs = AppPrefs.getInstance(ctx);

        // Registered before any other setup, so a finish broadcast sent while this screen is alive
        // always reaches it.
        intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.FINISH_Profile);
        registerReceiver(MyCreateProfileBroadcast, intentFilter);

        // Must run before anything below, because every view field used afterwards is bound in
        // initViews.
        initViews();
        // Renders the terms label as HTML; the tap itself is handled in onClick under termsText,
        // which opens the terms page in a browser.
        termstext.setText(Html.fromHtml("I Accept the <a href='http://web-server.example/app/promotional/#contact-us'>Terms & Conditions</a>"));

        // The stored logged-in flag decides the mode: edit an existing profile, or create a new
        // one after sign-up.
        if(prefs.getData(SpKey.isLogged, false)) {
            txtTitle.setText("Edit Profile");
            btnSend.setText("Update");
            imgBack.setVisibility(View.VISIBLE);
            ratingBar.setVisibility(View.VISIBLE);
            // Asynchronous; the form is filled only when the response arrives, so until then the
            // fields stay empty.
            getUserProfileDetails();
            txtPhone.setEnabled(false);

            // In edit mode the terms row is hidden and pre-checked, so the terms rule in validData
            // passes without the user seeing it.
            if(termsandcondition.getVisibility()==View.VISIBLE)
            {
                termsandcondition.setVisibility(View.GONE);
                termscheckbox.setChecked(true);
            }
        }
        else
        {
            // Create mode first shows a blocking Note dialog whose Done button closes it only when
            // a connection is available.
            showConfirmDialog();
            // The phone extra is used only when it is non-null and is not the text "null" or
            // empty; it is then locked, otherwise the user types it in.
            if (getIntent().getStringExtra(SpKey.MOBILE)!=null && !getIntent().getStringExtra(SpKey.MOBILE).equalsIgnoreCase("null") && !getIntent().getStringExtra(SpKey.MOBILE).equalsIgnoreCase("")) {
                txtPhone.setEnabled(false);
                txtPhone.setText("" + getIntent().getStringExtra(SpKey.MOBILE));
            } else {
                txtPhone.setEnabled(true);
                txtPhone.setText("");
            }

            // The email extra follows the same rule as the phone, but the field stays editable in
            // both cases.
            if (getIntent().getStringExtra(SpKey.EMAIL)!=null && !getIntent().getStringExtra(SpKey.EMAIL).equalsIgnoreCase("null") && !getIntent().getStringExtra(SpKey.EMAIL).equalsIgnoreCase("")) {
                txtEmail.setText("" + getIntent().getStringExtra(SpKey.EMAIL));
            } else {
                txtEmail.setEnabled(true);
                txtEmail.setText("");
            }
        }

        calendar = Calendar.getInstance();
        // The ImageIntent gets this activity both as its context and as the listener that later
        // receives the created image file path through onImageFileCreated.
        imageIntent = new ImageIntent(this, this);

        if(!prefs.getData(SpKey.isLogged, false))
        {
            // Social types "1" and "2" carry the name, email, picture URL and gender in the extras
            // prefixed with "s", and those values prefill the form.
            if(getIntent().getStringExtra("socialType").equals("1") ||getIntent().getStringExtra("socialType").equals("2"))
            {
                String name = getIntent().getStringExtra("sname");
                String email = getIntent().getStringExtra("semail");
                String picURl = getIntent().getStringExtra("spicurl");
                String gender=getIntent().getStringExtra("sgender");


                // Only the first two space-separated words are used, so "Ana Maria Lopez" becomes
                // first name "Ana" and last name "Maria"; a single word fills only the first name.
                if(name.contains(" "))
                {
                    String[] n = name.split(" ");
                    String s = n[0];
                    String s1 = n[1];

                    txtFirstName.setText(""+n[0]);
                    txtLastName.setText(""+n[1]);

                }
                else
                {
                    txtFirstName.setText(""+name);
                }

                txtEmail.setText(""+email);

                // "-1" means no gender was supplied. Otherwise the numeric code is shifted by one
                // past the placeholder row, so "0" selects position 1, "Female"; a non-numeric
                // value is caught and leaves the spinner unchanged.
                if(!gender.equalsIgnoreCase("-1"))
                {
                    try {

                        spinerGender.setSelection(Integer.parseInt(gender) + 1);
                        this.gender=gender;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Downloads the social picture, shows it and stores it as Base64 PNG in image, so
                // the "Please upload image" rule passes without a manual upload; PNG is lossless,
                // so the quality value 40 has no effect.
                if(!picURl.equals(""))
                {
                    surl=picURl;
                    Ion.with(this)
                            .load(picURl)
                            .asBitmap()
                            .setCallback(new FutureCallback<Bitmap>() {
                                @Override
                                public void onCompleted(Exception e, Bitmap bitmap) {
                                    if (e == null) {
                                        if (bitmap != null) {
                                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                            bitmap.compress(Bitmap.CompressFormat.PNG, 40, stream);
                                            Log.e("croper path bitmap", "" + bitmap);
                                            imgProfilePic.setImageBitmap(bitmap);
                                            byte[] byteArray = stream.toByteArray();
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

        btnSend.setOnClickListener(this);
        btnAddVeicle.setOnClickListener(this);
        imgProfilePic.setOnClickListener(this);
        btnCalender.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        txtPlaceOfWork.setOnClickListener(this);
        radioHandicapYes.setOnClickListener(this);
        radioHandicapNo.setOnClickListener(this);
        radioVehicleYes.setOnClickListener(this);
        radioVehicleNo.setOnClickListener(this);
        spinerGender.setOnItemSelectedListener(this);

        termstext.setOnClickListener(this);
        termscheckbox.setOnClickListener(this);

        // Looks up the state once when the city field loses focus with non-blank text.
        txtCity.setOnFocusChangeListener(new OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!isCityFocusLost) {
                        isCityFocusLost = true;
                        if (!txtCity.getText().toString().trim().equals("")) {
                            getStateAddressUsingCity();
                        }
                    }
                } else {
                    isCityFocusLost = false;
                }
            }
        });
        // GO, DONE and NEXT trigger the same one-time lookup; returning true consumes the action,
        // so the keyboard's default handling is skipped for these three.
        txtCity.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                if ((actionId == EditorInfo.IME_ACTION_GO) || (actionId == EditorInfo.IME_ACTION_DONE)|| (actionId == EditorInfo.IME_ACTION_NEXT)) {
                    if (!isCityFocusLost) {
                        isCityFocusLost = true;
                        if (!txtCity.getText().toString().trim().equals("")) {
                            getStateAddressUsingCity();
                        }
                    }
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Checks the rules in a fixed order and reports only the first failure as a snackbar. It reads
     * the fields set by sendData, so it must run after them. For example, with an empty last name
     * and no gender chosen, only "Please enter last name." appears and false is returned.
     */
    public boolean validData() {
        boolean isValid = false;
        if (firstName.trim().equals("")) {
            ToastUtil.showShortSnackBar(parent, "Please enter first name.");
        } else if (lastName.trim().equals("")) {
            ToastUtil.showShortSnackBar(parent, "Please enter last name.");
        } else if (gender.trim().equals("")) {
            ToastUtil.showShortSnackBar(parent, "Please select gender");
        }else if (dob.trim().equals("")) {
            ToastUtil.showShortSnackBar(parent, "Please enter date of birth.");
        } else if (email.trim().equals("")) {
            ToastUtil.showShortSnackBar(parent, "Please enter email.");
        } else if (phone.trim().equals("")) {
            ToastUtil.showShortSnackBar(parent, "Please enter phone.");
        } else if (!new Validation().isEmailValid(email)) {
            ToastUtil.showShortSnackBar(parent, "Please enter valid email.");
        } else if (!new Validation().isValidPhone(phone)) {
            ToastUtil.showShortSnackBar(parent, "Please enter valid phone.");
        }else if (image.trim().equals("")) {
            ToastUtil.showShortSnackBar(parent, "Please upload image.");
        }else if (isVehicle == 1 && !isVehicleAdded) {
            ToastUtil.showShortSnackBar(parent, "Please add vehicle.");
        }
        else if(!termscheckbox.isChecked()){
            ToastUtil.showShortSnackBar(parent,"Please Accept the Terms & Conditions");
        }else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Binds every view used by the class and sets up the gender spinner; onCreate depends on it
     * having run first.
     */
    private void initViews() {
        txtFirstName = (EditText) findViewById(R.id.txtFirstName);
        txtLastName = (EditText) findViewById(R.id.txtLastName);
        txtAddress1 = (EditText) findViewById(R.id.txtAddress1);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);

        txtCity = (EditText) findViewById(R.id.txtCity);
        txtState = (EditText) findViewById(R.id.txtState);
        txtPincode = (EditText) findViewById(R.id.txtPincode);
        txtPhone = (EditText) findViewById(R.id.txtPhone);
        txtEmail = (EditText) findViewById(R.id.txtEmail);
        txtSpecify = (EditText) findViewById(R.id.txtSpecify);
        txtNationality = (EditText) findViewById(R.id.txtNationality);
        txtOccupation = (EditText) findViewById(R.id.txtOccupation);
        txtOrganizationName = (EditText) findViewById(R.id.txtOrganizationName);
        txtPlaceOfWork = (TextView) findViewById(R.id.txtPlaceOfWork);

        btnSend = (Button) findViewById(R.id.btnSend);
        btnAddVeicle = (Button) findViewById(R.id.btnAddVeicle);

        txtCalender = (TextView) findViewById(R.id.txtCalender);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        imgProfilePic = (CircleImageView) findViewById(R.id.imgProfilePic);

        radioHandicapYes = (RadioButton) findViewById(R.id.radioHandicapYes);
        radioHandicapNo = (RadioButton) findViewById(R.id.radioHandicapNo);
        radioVehicleYes = (RadioButton) findViewById(R.id.radioVehicleYes);
        radioVehicleNo = (RadioButton) findViewById(R.id.radioVehicleNo);
        spinerGender = (Spinner) findViewById(R.id.spinerGender);
        parent = (LinearLayout) findViewById(R.id.parent);
        AddVehicleLayout = (LinearLayout) findViewById(R.id.AddVehicleLayout);
        btnCalender = (LinearLayout) findViewById(R.id.btnCalender);

        termsandcondition=(RelativeLayout)findViewById(R.id.termsLayout);
        termscheckbox = (CheckedTextView)findViewById(R.id.termsImage);
        termstext=(TextView)findViewById(R.id.termsText);

        adapterGender = new ArrayAdapter<String>(this, R.layout.textview_layout_spiner, catArray);
        adapterGender.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinerGender.setPrompt("Select a gender");
        // NothingSelectedSpinnerAdapter puts a label row at position 0, which is why gender
        // positions are always one more than the catArray index.
        spinerGender.setAdapter(new NothingSelectedSpinnerAdapter(adapterGender, R.layout.spiner_default_text_layout, this, CATEGORY_SPINER_LABLE));

        // Hide the keyboard when the gender spinner gains focus
        OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The listener only acts for the gender spinner; focusing it closes the keyboard
                // so the dropdown is not covered.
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

    /**
     * The result comes back through onActivityResult under the request code passed in.
     */
    private void openMapActivity(int requestCode) {
        Intent mapIntent = new Intent(this, MapsNewActivity.class);
        startActivityForResult(mapIntent, requestCode);
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.imgProfilePic:
                imageIntent.showImageChooser();
                break;
            case R.id.btnCalender:
                Common.hideSoftKeyBoard(this);
                DateOfBirthDialog dialog = new DateOfBirthDialog(this, this);
                dialog.show();
                // The dialog's window is sized after show(): 90% of the screen width and 30% of
                // its height, so a 1080×1920 display gives 972×576 pixels.
                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
                int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.30);
                dialog.getWindow().setLayout(width, height);
                break;
            case R.id.radioHandicapYes:
                isHandicap = 1;
                break;
            case R.id.radioHandicapNo:
                isHandicap = 0;
                specify = "";
                break;
            case R.id.txtPlaceOfWork:
                // 99 is the request code that onActivityResult matches to store the workplace
                // location.
                openMapActivity(99);
                break;
            case R.id.radioVehicleYes:
                // Choosing "Yes" opens the add-car dialog straight away and enables the separate
                // add button for further vehicles.
                isVehicle = 1;
                btnAddVeicle.setEnabled(true);
                showAddCarDialog();
                break;
            case R.id.radioVehicleNo:
                // While vehicles exist, the radio pair is switched back to "Yes", because the user
                // has to delete the vehicles one by one first.
                if (count > 0) {
                    radioVehicleYes.setChecked(true);
                    radioVehicleNo.setChecked(false);
                    ToastUtil.showShortSnackBar(parent, "Please delete your vehicle first");
                } else {
                    // With no vehicles left, this clears the vehicle flag and the make, colour and
                    // registration values, and disables the add button.
                    isVehicle = 0;
                    make = "";
                    color = "";
                    regno = "";
                    radioVehicleYes.setChecked(false);
                    radioVehicleNo.setChecked(true);
                    btnAddVeicle.setEnabled(false);
                }
                break;
            case R.id.btnAddVeicle:
                showAddCarDialog();
                break;
            case R.id.termsText:

                    String url = "https://app-site.example/pages/terms";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);

                break;
            case R.id.termsImage:

                // A CheckedTextView does not toggle on a click by itself, so the state is flipped
                // here.
                if(termscheckbox.isChecked()){
                    termscheckbox.setChecked(false);
                }else{
                    termscheckbox.setChecked(true);
                }

                break;
            case R.id.btnSend:
                sendData();
                break;
        }
    }


    /**
     * Reads every text field into the string fields, dob included from the calendar label, and
     * only posts when validData accepts the whole snapshot.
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
        placeOfWork = txtPlaceOfWork.getText().toString().trim();
        dob = txtCalender.getText().toString().trim();
        organizationName = txtOrganizationName.getText().toString().trim();
        if (validData()) {
            callCreateProfileApi();
        }
    }

    /**
     * Posts the validated snapshot. The same endpoint serves both create and update, and address1
     * is sent as both address and araeOfResidance. isVehicle goes as a number, while the flags
     * above are sent as strings.
     */
    private void callCreateProfileApi() {
        jsonObject = new JsonObject();
        jsonObject.addProperty("userId", prefs.getData(SpKey.UID, ""));
        jsonObject.addProperty("firstName", firstName);
        jsonObject.addProperty("lastName", lastName);
        jsonObject.addProperty("gender", gender);
        jsonObject.addProperty("mobile", phone);
        jsonObject.addProperty("email", email);
        jsonObject.addProperty("isHandicap", "" + isHandicap);
        jsonObject.addProperty("handicaptype", "" + specify);
        jsonObject.addProperty("nationality", nationality);
        jsonObject.addProperty("dob", dob);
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
        AppPrefs.setStrictHostnameVerifier(ctx);
        // Allows up to two minutes (2 × 60000 ms) for the request, probably because the Base64
        // image can make the body large.
        Ion.with(this)
                .load(API.CreateProfile)
                .setTimeout(2 * 60000)
                .setJsonObjectBody(jsonObject)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String jsonString) {
                        Log.d("calllll", "callllll");
                        Common.hideProgress(ctx);

                        if (e == null) {
                            if (jsonString != null && jsonString != "") {
                                Log.e("json2", jsonString);

                                try {
                                    JSONObject js = new JSONObject(jsonString);
                                    // isSuccess is compared as text, so both a JSON boolean true
                                    // and the string "true" count as success.
                                    if (js.get("isSuccess").toString().equalsIgnoreCase("true")) {

                                        Common.showToast(ctx, js.getString("message").toString());

                                        // Result is read with getString and parsed again, which
                                        // works whether the server sends a nested object or a JSON
                                        // string.
                                        JSONObject resultObj = new JSONObject(js.getString("Result"));
                                        prefs.putData(SpKey.EMAIL, resultObj.getString("email"));
                                        prefs.putData(SpKey.MOBILE, resultObj.getString("mobile"));


                                        // In edit mode more of the returned profile is cached and
                                        // the screen closes. In create mode the next profile step
                                        // opens, and this screen stays underneath until a
                                        // FINISH_Profile broadcast closes it.
                                        if (prefs.getData(SpKey.isLogged, false)) {
                                            prefs.putData(SpKey.EMAIL, resultObj.getString("email"));
                                            prefs.putData(SpKey.MOBILE, resultObj.getString("mobile"));
                                            prefs.putData(SpKey.Gender, resultObj.getString("gender"));
                                            prefs.putData(SpKey.ImageUrl, resultObj.getString("profileImage"));
                                            prefs.putData(SpKey.FIRST_NAME, resultObj.getString("firstName"));
                                            prefs.putData(SpKey.LastName, resultObj.getString("lastName"));
                                            finish();
                                        } else {
                                            intent = new Intent(CreateProfileActivity.this, CreateProfileSecondActivity.class);
                                            startActivity(intent);
                                        }
                                    } else {
                                        Common.showToast(ctx, js.getString("message").toString());
                                    }
                                } catch (JSONException jsonEx) {
                                    jsonEx.printStackTrace();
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

    /**
     * Fills the state from the typed city. It geocodes the city name over HTTP to get a latitude
     * and longitude, then reverse-geocodes them with the platform Geocoder and writes the admin
     * area of the first address into txtState. Any failure leaves the state field as it was.
     */
    private void getStateAddressUsingCity() {
        hideSoftKeyBoard();
        String city = txtCity.getText().toString().trim();
        // The city is URL-encoded, so "New Delhi" is sent as "New%20Delhi".
        String url = API.GEOCODE_URL + "/maps/api/geocode/json?address=" + Uri.encode(city) + "&sensor=false";
        Ion.with(this)
                .load(url.trim())
                .setTimeout(60000)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String jsonString) {
                        Log.d("calllll", "callllll");
                        if (e == null) {
                            if (jsonString != null && jsonString != "") {
                                Log.e("json2", jsonString);

                                try {
                                    JSONObject js = new JSONObject(jsonString);
                                    // Only an "ok" status is used, and only the first result's
                                    // coordinates are read.
                                    if (js.getString("status").toString().equalsIgnoreCase("ok")) {
                                        JSONArray jsonArray = js.getJSONArray("results");
                                        jsonArray.getJSONObject(0).getString("formatted_address");
                                        String lat = jsonArray.getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getString("lat");
                                        String lng = jsonArray.getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getString("lng");
                                        Geocoder geocoder;
                                        List<Address> addresses;
                                        geocoder = new Geocoder(CreateProfileActivity.this, Locale.getDefault());

                                        try {
                                            addresses = geocoder.getFromLocation(Double.parseDouble(lat), Double.parseDouble(lng), 1);
                                            // If no address is found for the coordinates, the
                                            // state field is left unchanged.
                                            if (addresses == null || addresses.isEmpty()) return;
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
                                } catch (JSONException jsonEx) {
                                    jsonEx.printStackTrace();
                                }
                            }
                        } else {
                            e.printStackTrace();
                        }
                    }
                });
    }


    @Override
    public void onImageFileCreated(String path) {

        this.path = path;
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);

        if (responseCode == RESULT_OK && requestCode == 21) {

            Uri selectedImage = data.getData();
            String[] filePath = {MediaStore.Images.Media.DATA};
            try {
                // Asks the content resolver for the DATA column; when it gives no path, the URI's
                // own path is used instead. Any failure is caught and the picture stays unchanged.
                Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePath[0]);
                String picturePath = c.getString(columnIndex);
                c.close();
                if (picturePath == null) {
                    picturePath = selectedImage.getPath();
                }

                doCrop(picturePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (responseCode == RESULT_OK && requestCode == 34) {


            if (path != null) {
                doCrop(path);
            }


        } else if (responseCode == RESULT_OK && requestCode == 22) {

            // The crop screen returns the cropped file path under "imgpath". Ion loads it into a
            // bitmap, which is shown and stored as Base64 PNG in image.
            String pic_url = data.getExtras().getString("imgpath");
            picURL = pic_url;
            if (pic_url != null) {
                Ion.with(this)
                        .load(pic_url)
                        .asBitmap()
                        .setCallback(new FutureCallback<Bitmap>() {
                            @Override
                            public void onCompleted(Exception e, Bitmap bitmap) {
                                if (e == null) {
                                    if (bitmap != null) {
                                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 40, stream);
                                        Log.e("croper path bitmap", "" + bitmap);
                                        imgProfilePic.setImageBitmap(bitmap);
                                        byte[] byteArray = stream.toByteArray();
                                        image = Base64.encodeToString(byteArray, Base64.DEFAULT);
                                    }

                                } else {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        }
        else if (requestCode==99) {
            // Only a successful result with data updates the coordinates and the place-of-work
            // label.
            if(responseCode==Activity.RESULT_OK && data != null) {
                tolat = data.getStringExtra("LATITUDE");
                tolng = data.getStringExtra("LONGTITUDE");
                String place = "" + data.getStringExtra("LOCATION");
                txtPlaceOfWork.setText("" + place);
            }
        }
    }

    /**
     * Every picture source ends here, and the crop result always comes back under request code 22.
     */
    private void doCrop(String picturePath) {
        Intent croperIntent = new Intent(this, CropActivity.class);
        croperIntent.putExtra("imgpath", picturePath);
        startActivityForResult(croperIntent, 22);
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (((Spinner) parent).getId() == R.id.spinerGender) {
            if (position > 0) {
                gender = "" + (position - 1);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    //Add Car Popup
    private void showAddCarDialog() {
        vType = "";
        fType = "";
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.popup_add_vehicle, null);
        alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);

        String VEHICLE_TYPE_SPINER_LABLE = "Select vehicle type";
        String FUEL_SPINER_LABLE = "Select Fuel Type";
        String vehicleTypeArray[] = {
                "2 seater",
                "5 seater",
                "7 seater"
        };
        String fuelTypeArray[] = {
                "CNG",
                "Diesel",
                "Petrol"

        };

        TextView tvCancel = (TextView) promptsView.findViewById(R.id.tvCancel);
        TextView tvDone = (TextView) promptsView.findViewById(R.id.tvDone);

        EditText txtVehicleMake = (EditText) promptsView.findViewById(R.id.txtVehicleMake);
        EditText txtVehicleRegistrationNumber = (EditText) promptsView.findViewById(R.id.txtVehicleRegistrationNumber);
        EditText txtVehicleColor = (EditText) promptsView.findViewById(R.id.txtVehicleColor);

        Spinner spinerVehicleType = (Spinner) promptsView.findViewById(R.id.spinerVehicleType);
        Spinner spinerFuelType = (Spinner) promptsView.findViewById(R.id.spinerFuelType);

        ArrayAdapter<String> adapterVehicleType = new ArrayAdapter<String>(this, R.layout.textview_layout_spiner, vehicleTypeArray);
        adapterVehicleType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinerVehicleType.setPrompt("Select Vehicle Type");
        spinerVehicleType.setAdapter(new NothingSelectedSpinnerAdapter(adapterVehicleType, R.layout.spiner_default_text_layout, this, VEHICLE_TYPE_SPINER_LABLE));


        ArrayAdapter<String> adapterFuelType = new ArrayAdapter<String>(this, R.layout.textview_layout_spiner, fuelTypeArray);
        adapterFuelType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinerFuelType.setPrompt("Select Fuel Type");
        spinerFuelType.setAdapter(new NothingSelectedSpinnerAdapter(adapterFuelType, R.layout.spiner_default_text_layout, this, FUEL_SPINER_LABLE));

        // Both spinners' listeners test the parent's id, so either one stores the right field;
        // position 0 is the placeholder and is skipped.
        spinerFuelType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (((Spinner) parent).getId() == R.id.spinerVehicleType) {
                    if (position > 0) {
                        vType = spinerVehicleType.getItemAtPosition(position).toString();
                    }
                } else if (((Spinner) parent).getId() == R.id.spinerFuelType) {
                    if (position > 0) {
                        fType = spinerFuelType.getItemAtPosition(position).toString();
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        spinerVehicleType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (((Spinner) parent).getId() == R.id.spinerVehicleType) {
                    if (position > 0) {
                        vType = spinerVehicleType.getItemAtPosition(position).toString();
                    }
                } else if (((Spinner) parent).getId() == R.id.spinerFuelType) {
                    if (position > 0) {
                        fType = spinerFuelType.getItemAtPosition(position).toString();
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        tvCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        tvDone.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSoftKeyBoard();
                // The text fields are read at the moment Done is tapped, and the same trimmed
                // values are validated and then sent.
                if (validVehicleData(fType, vType, txtVehicleMake.getText().toString().trim(), txtVehicleColor.getText().toString().trim(), txtVehicleRegistrationNumber.getText().toString().trim())) {
                    callAddVehicleApi(fType, vType, txtVehicleMake.getText().toString().trim(), txtVehicleColor.getText().toString().trim(), txtVehicleRegistrationNumber.getText().toString().trim());
                }
            }
        });
        alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Checks type, fuel, make, colour and registration in that order and reports only the first
     * empty one.
     */
    private boolean validVehicleData(String ftype, String vtype, String make, String color, String reggno) {
        boolean status = false;
        if(vtype.toString().trim().equals("")){
            ToastUtil.showShortSnackBar(parent, "Please select vehicle type");
        }else if(ftype.toString().trim().equals("")){
            ToastUtil.showShortSnackBar(parent, "Please select fuel type");
        }else if(make.toString().trim().equals("")){
            ToastUtil.showShortSnackBar(parent, "Please enter make");
        }else if(color.toString().trim().equals("")){
            ToastUtil.showShortSnackBar(parent, "Please enter color of vehicle");
        }else if(reggno.toString().trim().equals("")){
            ToastUtil.showShortSnackBar(parent, "Please enter registration number of vehicle");
        }
        else{
            status = true;
        }
        return status;
    }

    /**
     * Adds a vehicle on the server. On success it records the returned vehicleId in a CarBean and
     * an on-screen row, marks a vehicle as added, increments count and closes the dialog. On
     * failure the dialog stays open, so the user can correct the values and retry.
     */
    private void callAddVehicleApi(String ftype, String vtype, String make, String color, String regno) {
        jsonObject = new JsonObject();
        jsonObject.addProperty("userId", prefs.getData(SpKey.UID, ""));
        jsonObject.addProperty("vehicleType", vtype);
        jsonObject.addProperty("fuelType", ftype);
        jsonObject.addProperty("make", make);
        jsonObject.addProperty("color", color);
        jsonObject.addProperty("number", regno);
        Common.showProgress(ctx);
        AppPrefs.setStrictHostnameVerifier(ctx);
        Ion.with(this)
                .load(API.AddVehicle)
                .setTimeout(1 * 60000)
                .setJsonObjectBody(jsonObject)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String jsonString) {
                        Log.d("calllll", "callllll");
                        Common.hideProgress(ctx);

                        if (e == null) {
                            if (jsonString != null && jsonString != "") {
                                Log.e("json2", jsonString);

                                try {
                                    JSONObject js = new JSONObject(jsonString);
                                    if (js.get("isSuccess").toString().equalsIgnoreCase("true")) {
                                        Common.showToast(ctx, js.getString("message").toString());
                                        carArrayList.add(new CarBean(js.getJSONObject("Result").getString("vehicleId"), regno, vtype, ftype, make, color));

                                        inflateCarItemOnScreen(ftype, vtype, make, color, regno, js.getJSONObject("Result").getString("vehicleId"));
                                        isVehicleAdded = true;
                                        count++;
                                        // Empties the list held by the CarList singleton whenever
                                        // the vehicle set changes here; deletion does the same.
                                        CarList.getInstance(ctx).carList.clear();
                                        alertDialog.dismiss();
                                    } else {
                                        Common.showToast(ctx, js.getString("message").toString());
                                    }
                                } catch (JSONException jsonEx) {
                                    jsonEx.printStackTrace();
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
     * Deletes a vehicle on the server; pos is the row's index at click time and is also used as
     * the index into carArrayList. When the last vehicle is removed, the radio buttons switch back
     * to "No".
     */
    private void callDeleteVehicleApi(final View myView, String vid, final int pos) {
        jsonObject = new JsonObject();
        jsonObject.addProperty("userId", prefs.getData(SpKey.UID, ""));
        jsonObject.addProperty("vehicleId", vid);
        Common.showProgress(ctx);
        AppPrefs.setStrictHostnameVerifier(ctx);
        Ion.with(this)
                .load(API.deleteVehicle)
                .setTimeout(1 * 60000)
                .setJsonObjectBody(jsonObject)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String jsonString) {
                        Log.d("calllll", "callllll");
                        Common.hideProgress(ctx);

                        if (e == null) {
                            if (jsonString != null && jsonString != "") {
                                Log.e("json2", jsonString);

                                try {
                                    JSONObject js = new JSONObject(jsonString);
                                    if (js.get("isSuccess").toString().equalsIgnoreCase("true")) {


                                        Common.showToast(ctx, js.getString("message").toString());
                                        AddVehicleLayout.removeView(myView);
                                        carArrayList.remove(pos);
                                        count--;
                                        CarList.getInstance(ctx).carList.clear();
                                        if (count <= 0) {
                                            isVehicleAdded = false;
                                            radioVehicleNo.setChecked(true);
                                            radioVehicleYes.setChecked(false);
                                        }

                                    } else {
                                        Common.showToast(ctx, js.getString("message").toString());
                                    }
                                } catch (JSONException jsonEx) {
                                    jsonEx.printStackTrace();
                                }
                            }
                        } else {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Adds a row for one vehicle to AddVehicleLayout and tags it with the vehicleId. The delete
     * handler works out the row's index only when tapped, so the index stays correct after earlier
     * rows are removed. Margins are raw pixels: 20 left and right, 10 on top.
     */
    private void inflateCarItemOnScreen(String ftype, String vtype, String make, String color, String regno, String vid) {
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
        myView.setTag(vid);

        vehicleType_dy.setText(vtype);
        fuelType_dy.setText(ftype);
        vehMake_dy.setText(make);
        vehColor_dy.setText(color);
        vehRegNo_dy.setText(regno);

        imgDelete_dy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("del clicked", "" + myView.getTag());
                callDeleteVehicleApi(myView, myView.getTag().toString(), AddVehicleLayout.indexOfChild(myView));
            }
        });
    }

    /**
     * Shows a non-cancellable Note dialog; Done closes it only when Common.isConnected reports a
     * connection, otherwise the tap does nothing.
     */
    private void showConfirmDialog() {
        View promptsView = LayoutInflater.from(this).inflate(R.layout.popup_confirm_popup, null);
        alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);

        TextView tvDone = (TextView) promptsView.findViewById(R.id.tvDone);
        TextView messageView = (TextView) promptsView.findViewById(R.id.tvMessage);
        TextView popup_title = (TextView) promptsView.findViewById(R.id.popup_title);
        popup_title.setText("Note");


        tvDone.setOnClickListener(new OnClickListener() {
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
     * Closes the keyboard only when some view has focus; with nothing focused there is no window
     * token to use.
     */
    public void hideSoftKeyBoard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * monthOfYear is zero-based, so one is added and month and day are zero-padded: (1995, 2, 7)
     * becomes "1995-03-07", the text that sendData later reads as dob.
     */
    @Override
    public void onDateOfBirthSelected(int year, int monthOfYear,
                                      int dayOfMonth) {

        Log.e("Dob=", "" + year + "-" + monthOfYear + "-" + dayOfMonth);

        String ddat = year + "-"
                + ((monthOfYear + 1) < 10 ? "0" + (monthOfYear + 1) : (monthOfYear + 1)) + "-"
                + (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth);
        txtCalender.setText("" + ddat);
    }


    /**
     * Fetches the stored profile together with its vehicles (isVehicle "1"). When offline it shows
     * a toast and sends no request, so the form stays empty.
     */
    private void getUserProfileDetails() {
        final CustomProgress progress = new CustomProgress(CreateProfileActivity.this);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("userId", "" + prefs.getData(SpKey.UID, ""));
        jsonObject.addProperty("rideId", "");
        jsonObject.addProperty("isVehicle", "1");
        if (Common.isInternetOn(this)) {
            progress.showProgress();
            AppPrefs.setStrictHostnameVerifier(this);
            Ion.with(this)
                    .load(API.profileDetails)
                    .setTimeout(1 * 60000)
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
                                            parseJsonAndSetValues(jsObj.getJSONObject("Result"));
                                        } else {

                                            ToastUtil.showShortSnackBar(parent, "" + jsObj.getString("message"));
                                        }
                                    } catch (JSONException jsonEx) {
                                        jsonEx.printStackTrace();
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
            Common.showToast(this, "No Internet Available");
        }
    }

    /**
     * Fills the form from the profile JSON. getString throws on a missing key, so one absent field
     * stops the fill there, and only the fields set before it remain. The picture comes from
     * Constants.userPic when set, otherwise it is downloaded; either way image is filled, so an
     * update can pass validation without a new upload.
     */
    private void parseJsonAndSetValues(JSONObject result) {
        try {
            // Same split rule as the social prefill: "Ana Maria Lopez" fills "Ana" and "Maria".
            if(!result.optString("name").isEmpty() && result.getString("name").trim().contains(" ")){
                String name[] = result.getString("name").split(" ");
                txtFirstName.setText("" + name[0]);
                txtLastName.setText("" + name[1]);
            }else{
                txtFirstName.setText("" + result.getString("name"));
            }

            txtCalender.setText("" + result.getString("dob"));
            txtAddress1.setText("" + result.getString("araeOfResidance"));
            txtCity.setText("" + result.getString("city"));
            txtState.setText("" + result.getString("state"));
            txtPincode.setText("" + result.getString("pinCode"));
            txtEmail.setText("" + result.getString("email"));
            txtPhone.setText("" + result.getString("mobile"));
            if (result.getString("isHandicap").equalsIgnoreCase("1")) {
                isHandicap = 1;
                radioHandicapYes.setChecked(true);
                radioHandicapNo.setChecked(false);
            } else {
                isHandicap = 0;
                radioHandicapNo.setChecked(true);
                radioHandicapYes.setChecked(false);
            }
            // The stored code is shifted past the placeholder row, so gender "1" selects position
            // 2; that selection fires onItemSelected, which sets gender back to "1".
            spinerGender.setSelection(Integer.parseInt(result.getString("gender")) + 1);
            txtNationality.setText("" + result.getString("nationality"));
            txtOccupation.setText("" + result.getString("occupation"));
            txtPlaceOfWork.setText("" + result.getString("workPlace"));
            txtOrganizationName.setText("" + result.getString("organization"));
            // getInt truncates a fractional rating, so 4.6 shows as 4 stars.
            ratingBar.setRating(result.getInt("rating"));
            if(Constants.userPic == null)
            {
                Ion.with(this)
                        .load(result.getString("profileImage"))
                        .asBitmap()
                        .setCallback(new FutureCallback<Bitmap>() {
                            @Override
                            public void onCompleted(Exception e, Bitmap result) {
                                if(e == null && result != null) {
                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    result.compress(Bitmap.CompressFormat.PNG, 40, stream);
                                    imgProfilePic.setImageBitmap(result);
                                    byte[] byteArray = stream.toByteArray();
                                    image = Base64.encodeToString(byteArray, Base64.DEFAULT);
                                }
                            }
                        });
            }
            else
            {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                Bitmap bitmap = Constants.userPic;
                bitmap.compress(Bitmap.CompressFormat.PNG, 40, stream);
                imgProfilePic.setImageBitmap(bitmap);
                image = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
            }

            txtPhone.setEnabled(false);
            setVehicleList(result.getJSONArray("vehicles"));
            // Kept from the response's emergency object, which also has to be present, or the
            // catch above is reached.
            emergencyName = result.getJSONObject("emergency").getString("name");
            emergencyEmail = result.getJSONObject("emergency").getString("email");
            emergencyPhone = result.getJSONObject("emergency").getString("mobile");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private String emergencyName = "", emergencyEmail = "", emergencyPhone = "";

    /**
     * A non-empty array sets the vehicle flags, enables adding, sets count to the array length and
     * adds one CarBean and one row per vehicle, keeping the list and the rows in the same order.
     * An empty array switches the radios to "No" and disables the add button.
     */
    private void setVehicleList(JSONArray vehicles) {
        if (vehicles.length() > 0) {
            isVehicle = 1;
            isVehicleAdded = true;
            radioVehicleYes.setChecked(true);
            radioVehicleNo.setChecked(false);
            btnAddVeicle.setEnabled(true);
            count = vehicles.length();
            JSONObject object;
            for (int i = 0; i < vehicles.length(); i++) {
                try {
                    object = vehicles.getJSONObject(i);
                    carArrayList.add(new CarBean(object.getString("vehicleId"), object.getString("number"), object.getString("vehicleType"), object.getString("fuelType"), object.getString("make"), object.getString("color")));
                    inflateCarItemOnScreen(object.getString("fuelType"), object.getString("vehicleType"), object.getString("make"), object.getString("color"), object.getString("number"),
                            object.getString("vehicleId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            isVehicle = 0;
            radioVehicleYes.setChecked(false);
            radioVehicleNo.setChecked(true);
            btnAddVeicle.setEnabled(false);
        }
    }
}
