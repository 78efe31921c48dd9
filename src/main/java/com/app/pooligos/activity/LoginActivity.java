/*
 * Signs a user in by one of three routes (email or mobile number with a password, Facebook, or
 * Google) and posts the credentials to the login endpoint with Ion. Button clicks and the
 * social-login callbacks all fill the same shared fields (socialType, fbid, gpid, email, password,
 * isPasswordReqiuired) and then call loginUser, which validates only the password route before
 * callLoginApi builds the JSON body. The response picks the next screen: home on success, a
 * profile-creation screen when messageCode is "2", or a sign-up prompt when it is "3". User
 * details are saved in AppPrefs along the way, and each move to another screen finishes this
 * activity and broadcasts FINISH_LOGIN.
 */
package com.app.pooligos.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.pooligos.R;
import com.app.pooligos.dialog.DateOfBirthDialog;
import com.app.pooligos.facebook.FacebookManager;
import com.app.pooligos.facebook.OnFacebookLoginListener;
import com.app.pooligos.googleplus.GooglePlusLogin;
import com.app.pooligos.utils.API;
import com.app.pooligos.utils.AppPrefs;
import com.app.pooligos.utils.Common;
import com.app.pooligos.utils.Constants;
import com.app.pooligos.utils.SpKey;
import com.app.pooligos.utils.ToastUtil;
import com.app.pooligos.utils.Validation;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener and as the callback target for FacebookManager, GooglePlusLogin
 * and DateOfBirthDialog, so every login route ends up in loginUser.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener,
        OnFacebookLoginListener, GooglePlusLogin.OnClientConnectedListener, DateOfBirthDialog.OnDateOfBirthSelectionListener {

    private Button btnSignin, btnSignup;
    private ImageView btnFB;
    private ImageView btnGP;
    private LinearLayout parent;
    private EditText txtEmail, txtMobile, txtPass;
    private TextView tv_ForgotPass;
    private AppPrefs pref;
    private Context ctx;
    private JsonObject jsonObject;
    private Intent intent;
    int count = -1;

    /**
     * Profile values from the last Facebook or Google callback; they are forwarded to
     * CreateProfileActivity only when socialType is "1" or "2".
     */
    String sname="",semail="",spicurl="",sgender="";


    public GooglePlusLogin plusLogin;

    private FacebookManager fbManager;

    /**
     * Values sent as email, mobile and password in the request body; for social logins the email
     * comes from the provider.
     */
    private String email = "", password = "", mobile = "";

    private String fbid = "";

    private boolean isFBLogin = false;

    /**
     * Sent as loginType: "0" for email, "3" for mobile number, "1" for Facebook and "2" for
     * Google, as set by the code paths below.
     */
    private String socialType = "0", socialId = "";
    /**
     * True on the sign-in button path; the social callbacks set it to false, which skips validData
     * and keeps the provider email instead of reading the email field.
     */
    private boolean isPasswordReqiuired = true;

    private GoogleApiClient mGoogleApiClient;
    private boolean mIntentInProgress;

    private boolean mSignInClicked;

    private ConnectionResult mConnectionResult;
    private boolean isHit = false;

    private String gpid = "";

    /**
     * Shows a dialog that cannot be cancelled and whose only button opens SignupActivity and
     * finishes this activity; it is used when the server answers with messageCode "3".
     */
    public void showDialogBox(Context context, String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setTitle(context.getResources().getString(R.string.app_name))
                .setMessage(msg)
                .setPositiveButton(R.string.signup,new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Intent i=new Intent(LoginActivity.this,SignupActivity.class);
                        startActivity(i);
                        finish();
                    }
                }).setCancelable(false)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);


        ctx = LoginActivity.this;

        pref = AppPrefs.getInstance(ctx);
        // Must run after setContentView, because findViewById searches the inflated layout; the
        // listeners below need these views to be non-null.
        initViews();

        // Both helpers are created once and reused by the click handlers and by onActivityResult.
        plusLogin = new GooglePlusLogin(LoginActivity.this, LoginActivity.this);

        fbManager = new FacebookManager(LoginActivity.this, false);
        fbManager.setOnLoginListener(LoginActivity.this);

        btnSignin.setOnClickListener(this);
        btnSignup.setOnClickListener(this);

        btnFB.setOnClickListener(this);
        btnGP.setOnClickListener(this);

        tv_ForgotPass.setOnClickListener(this);

    }

    private void initViews() {

        btnSignin = (Button) findViewById(R.id.btnSignin);
        btnSignup = (Button) findViewById(R.id.btn_SignUp);

        btnFB = (ImageView) findViewById(R.id.btnFb);
        btnGP = (ImageView) findViewById(R.id.btnGp);

        tv_ForgotPass = (TextView) findViewById(R.id.tv_ForgotPass);

        txtEmail = (EditText) findViewById(R.id.txtEmail);
        txtPass = (EditText) findViewById(R.id.txtPass);
        txtMobile = (EditText) findViewById(R.id.txtMobile);
        parent=(LinearLayout)findViewById(R.id.parent);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_ForgotPass:

                hideSoftKeyBoard();
                intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(intent);

                break;
            case R.id.btnSignin:
                hideSoftKeyBoard();
                // Clears any ids left by an earlier Facebook or Google attempt so they are not
                // sent with a plain login; "0" also lets callLoginApi switch the type to "3".
                socialType = "0";
                fbid = "";
                gpid = "";
                isPasswordReqiuired = true;
                loginUser();
                break;
            case R.id.btnFb:
                hideSoftKeyBoard();
                Log.e("fb clicked","");
               // The click does nothing when Common.isConnected reports no connection.
               if (Common.isConnected(LoginActivity.this)){
                   fbManager.doLogin();
               }
                break;
            case R.id.btnGp:

                hideSoftKeyBoard();
                if (Common.isConnected(LoginActivity.this)) {
                    isHit = true;
                    count = 0;
                    plusLogin.signIn();
                }
                break;

            case R.id.btn_SignUp:
                hideSoftKeyBoard();

                Intent i=new Intent(LoginActivity.this,SignupActivity.class);
                startActivity(i);
                // Finishing here means Back from the sign-up screen does not return to this login
                // screen.
                finish();

                break;
        }
    }

    /**
     * Reads password and mobile from the fields on every path, but reads email only on the
     * password route, so an email set by a social callback is kept.
     */
    private void loginUser() {

        password = txtPass.getText().toString().trim();
        if (isPasswordReqiuired)
            email = txtEmail.getText().toString().trim();
        mobile = txtMobile.getText().toString().trim();

        if (isPasswordReqiuired) {

            // validData shows its own message when it fails; connectivity is checked only after
            // the input passes.
            if (validData() && Common.isConnected(LoginActivity.this)) {
                callLoginApi();

            }

        } else {
            if (Common.isConnected(LoginActivity.this)) {
                callLoginApi();
            }
        }
    }

    private void callLoginApi() {

        // Plain login: "3" when only a mobile number is given, "0" when only an email is given
        if (socialType.equalsIgnoreCase("0") || socialType.equalsIgnoreCase("3")) {

            if (txtEmail.getText().toString().trim().equalsIgnoreCase("") && (!txtMobile.getText().toString().trim().equalsIgnoreCase(""))) {
                socialType = "3";
            } else if (!txtEmail.getText().toString().trim().equalsIgnoreCase("") && (txtMobile.getText().toString().trim().equalsIgnoreCase(""))) {
                socialType = "0";
            }
        }



        jsonObject = new JsonObject();

        // Uses an empty token when none is stored; the string concatenation turns whatever getData
        // returns into text.
        jsonObject.addProperty("deviceToken", "" + pref.getData(SpKey.DeviceToken, ""));
        jsonObject.addProperty("deviceType", "0");
        jsonObject.addProperty("loginType", socialType);
        jsonObject.addProperty("fbId", fbid);
        jsonObject.addProperty("gId", gpid);
        jsonObject.addProperty("email", email);
        jsonObject.addProperty("mobile", mobile);
        jsonObject.addProperty("password", password);


        // The progress indicator is hidden as the first step of the callback, so it closes on both
        // the error path and the success path.
        Common.showProgress(ctx);

        // Posts the body as JSON with a 60-second timeout and reads the reply as a raw string,
        // which is then parsed with org.json.
        Ion.with(this)
                .load(API.Login)
                .setTimeout(60 * 1000)
                .setJsonObjectBody(jsonObject)

                .asString()
                .setCallback(new FutureCallback<String>() {

                    @Override
                    public void onCompleted(Exception e, String result) {

                        Log.d("calllll", "callllll");
                        Common.hideProgress(ctx);

                        // A non-null exception means the request itself failed, and only a
                        // "Network Error" snackbar is shown.
                        if (e == null) {

                            if (result != null && result != "") {
                                Log.e("json2", result);
                                try {
                                    JSONObject js = new JSONObject(result);

                                    // Compares isSuccess as text, so both a JSON boolean true and
                                    // the string "true" count as success.
                                    if (js.get("isSuccess").toString().equalsIgnoreCase("true")) {

                                        Common.showToast(ctx, js.getString("message"));
                                        // The logged-in flag is written before the Result fields
                                        // are read, so if a field is missing the JSONException
                                        // goes to the catch below after the flag is already
                                        // stored.
                                        pref.putData(SpKey.isLogged, true);

                                        Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                        // Result is read with getString and then parsed again, so
                                        // it may arrive either as a nested object or as JSON text.
                                        JSONObject resultObj = new JSONObject(js.getString("Result"));

                                        pref.putData(SpKey.UID, resultObj.getString("userId"));
                                        pref.putData(SpKey.EMAIL, resultObj.getString("email"));
                                        pref.putData(SpKey.FIRST_NAME, resultObj.getString("firstName"));
                                        pref.putData(SpKey.Gender, resultObj.getString("gender"));
                                        pref.putData(SpKey.LastName, resultObj.getString("lastName"));
                                        pref.putData(SpKey.MOBILE, resultObj.getString("mobile"));
                                        pref.putData(SpKey.ImageUrl, resultObj.getString("profileImage"));

                                        startActivity(intent);
                                        finish();

                                        // Sent after finish so that other screens listening for
                                        // FINISH_LOGIN can close too.
                                        Intent intentForFinishBack=new Intent().setAction(Constants.FINISH_LOGIN);
                                        sendBroadcast(intentForFinishBack);

                                    } else {

                                        // Code "2" stores the user id first and then picks a
                                        // screen from isCreated and isEmergency.
                                        if (js.getString("messageCode").equalsIgnoreCase("2")) {

                                            JSONObject resultObj = new JSONObject(js.getString("Result"));
                                            pref.putData(SpKey.UID, resultObj.getString("userId"));

                                            // isCreated 0 opens CreateProfileActivity with mobile,
                                            // email and socialType, plus the provider profile
                                            // extras for Facebook or Google.
                                            if (resultObj.getInt("isCreated") == 0) {

                                                intent = new Intent(LoginActivity.this, CreateProfileActivity.class);
                                                intent.putExtra(SpKey.MOBILE, resultObj.getString("mobile"));
                                                intent.putExtra(SpKey.EMAIL, resultObj.getString("email"));
                                                intent.putExtra("socialType",socialType);
                                                if (socialType.equalsIgnoreCase("1") || socialType.equalsIgnoreCase("2")) {
                                                    intent.putExtra("semail",semail);
                                                    intent.putExtra("sname",sname);
                                                    intent.putExtra("spicurl",spicurl);
                                                    intent.putExtra("sgender",sgender);
                                                }

                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                                finish();


                                                Intent intentForFinishBack=new Intent().setAction(Constants.FINISH_LOGIN);
                                                sendBroadcast(intentForFinishBack);

                                                // These writes still run after finish(), because
                                                // finishing does not stop the rest of this callback.
                                                pref.putData(SpKey.EMAIL, resultObj.getString("email"));
                                                pref.putData(SpKey.MOBILE, resultObj.getString("mobile"));

                                            } else {

                                                // isEmergency 0 opens CreateProfileSecondActivity; 1
                                                // opens the same screen with OTPDialog set to true;
                                                // any other value leaves this screen open with only
                                                // the snackbar below.
                                                if (resultObj.getInt("isEmergency") == 0) {

                                                    intent = new Intent(LoginActivity.this, CreateProfileSecondActivity.class);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    intent.putExtra(SpKey.MOBILE, resultObj.getString("mobile"));
                                                    intent.putExtra(SpKey.EMAIL, resultObj.getString("email"));
                                                    pref.putData(SpKey.EMAIL, resultObj.getString("email"));
                                                    pref.putData(SpKey.MOBILE, resultObj.getString("mobile"));
                                                    startActivity(intent);
                                                    finish();


                                                    Intent intentForFinishBack=new Intent().setAction(Constants.FINISH_LOGIN);
                                                    sendBroadcast(intentForFinishBack);

                                                } else if (resultObj.getInt("isEmergency") == 1) {

                                                    intent = new Intent(LoginActivity.this, CreateProfileSecondActivity.class);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    intent.putExtra("OTPDialog",true);
                                                    intent.putExtra(SpKey.MOBILE, resultObj.getString("mobile"));
                                                    intent.putExtra(SpKey.EMAIL, resultObj.getString("email"));
                                                    pref.putData(SpKey.EMAIL, resultObj.getString("email"));
                                                    pref.putData(SpKey.MOBILE, resultObj.getString("mobile"));
                                                    startActivity(intent);
                                                    finish();

                                                    Intent intentForFinishBack=new Intent().setAction(Constants.FINISH_LOGIN);
                                                    sendBroadcast(intentForFinishBack);

                                                }
                                            }
                                        }

                                        // Checked separately from code "2"; it shows the sign-up
                                        // dialog.
                                        if (js.getString("messageCode").equalsIgnoreCase("3")) {
                                            showDialogBox(LoginActivity.this, "Please SignUp first to Login");
                                        }

                                        // Shown for every unsuccessful response, including after
                                        // navigating away for code "2".
                                        ToastUtil.showShortSnackBar(parent, js.getString("message"));

                                    }
                                } catch (JSONException e1) {
                                    // A reply that cannot be parsed is reported to the user as
                                    // "Network Error".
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

    }


    /**
     * Runs the checks in order; the first one that fails shows its message and returns false.
     * Example: valid email and valid mobile both filled with a valid password pass every earlier
     * check and fail at the last one with the "only one of these" message.
     */
    private boolean validData() {

        Boolean ifValid = false;

        if (email.trim().equals("") && mobile.trim().equals("")) {
            ToastUtil.showShortSnackBar(parent, "Please enter email id or mobile no.");
        } else if (!email.trim().equals("") &&
                !(new Validation().isEmailValid(email))) {
            ToastUtil.showShortSnackBar(parent, "Please enter valid email");
        } else if (!mobile.trim().equals("") &&
                !(new Validation().isValidMobile(mobile))) {
            ToastUtil.showShortSnackBar(parent, "Please enter valid mobile no.");
        } else if (password.trim().equals("")) {
            ToastUtil.showShortSnackBar(parent, "Please enter password");
        } else if (!password.trim().equals("") && !(new Validation().isValidPassword(password))) {
            ToastUtil.showShortSnackBar(parent, "Please enter password of 8-16 digits");
        } else if (!(email.trim().equals("")) && !(mobile.trim().equals(""))) {
            ToastUtil.showShortSnackBar(parent, "Please enter only one of these (email or mobile no)");
        } else {
            ifValid = true;
        }


        return ifValid;
    }

    /**
     * Marks the login as Facebook ("1"), sets fbid and clears gpid; prefixing with "" turns a null
     * email into the text "null".
     */
    @Override
    public void onFacebookLogin(String name, String email, String id, String imageUrl, String gender) {

        Log.e("name=", name);
        Log.e("email=", "" + email);
        Log.e("id=", id);

        isFBLogin = true;

        fbid = id;
        gpid = "";

        socialId = id;

        password = "";
        socialType = "1";
        this.email = "" + email;
        isPasswordReqiuired = false;

        sname = name;
        semail = email;
        spicurl = imageUrl;
        sgender = gender;


        // loginUser then reads password from the field again, replacing the empty value set above.
        loginUser();

    }

    /**
     * A message containing "190" logs out of the Facebook LoginManager and asks the user to log in
     * again; any other error is only logged.
     */
    @Override
    public void onError(String msg) {

        Log.e("error msg=", msg);

        String errorCode = "190";

        if (msg.contains(errorCode)) {
            LoginManager.getInstance().logOut();
            Toast.makeText(getApplicationContext(),"Please login again.",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Results with request code 9001 go to plusLogin; every result, whatever its code, also goes
     * to fbManager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9001) {
            plusLogin.onActivityResult(requestCode, resultCode, data);
        }
        fbManager.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Does nothing when no view has focus, since there is no window token to hide the keyboard
     * from.
     */
    public void hideSoftKeyBoard(){
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Only logs; no login state is restored here.
     */
    protected void onStart() {
        super.onStart();
        Log.e("Pooligos=","start() called");
    }

    protected void onStop() {
        super.onStop();
    }
    /**
     * Mirrors the Facebook path with type "2", setting gpid and clearing fbid; email is assigned
     * directly, so a null stays null and Gson writes it as JSON null.
     */
    @Override
    public void onGoogleProfileFetchComplete(String gpId, String name, String email, String profileImageUrl, String gender) {

            isFBLogin = false;

            socialId = gpId;
            fbid = "";
            gpid = gpId;



        password = "";
        socialType = "2";
        this.email = email;
        isPasswordReqiuired = false;

        sname = name;
        semail = email;
        spicurl = profileImageUrl;
        sgender = gender;
        loginUser();

    }

    /**
     * The failure is only logged; the user sees no message.
     */
    @Override
    public void onClientFailed(String msg) {

        Log.e("gp failed", ""+msg);
    }


    /**
     * The date-of-birth selection is accepted but ignored here.
     */
    @Override
    public void onDateOfBirthSelected(int year, int month, int day) {

    }
}
