/*
 * Registers a new account from one of three entry points: the email-or-mobile form, the Facebook
 * login callback, or the Google profile callback. Each entry point resets the shared fields
 * (socialType, fbid, gpid, password, email, isPasswordReqiuired) and then calls signupUser.
 * signupUser validates only on the form path and then hands off to callSignupApi, which posts a
 * JSON body to the signup endpoint. On success the returned user id, email and mobile go into
 * AppPrefs, CreateProfileActivity starts, and a FINISH_LOGIN broadcast makes every screen
 * registered for it finish, this one included.
 */
package com.app.pooligos.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupActivity extends AppCompatActivity implements View.OnClickListener,
        OnFacebookLoginListener, GooglePlusLogin.OnClientConnectedListener {
    private Button btnSignin, btnSignup;
    private ImageView btnFB, btnGP;
    private FacebookManager fbManager;
    private EditText txtEmail, txtPass, txtMobile;
    private Intent intent;
    public GooglePlusLogin plusLogin;
    private IntentFilter intentFilter;
    /**
     * Values sent in the request body; the form path fills all three from the trimmed fields,
     * while the social callbacks set email and password but leave mobile as it was.
     */
    private String email, password, mobile;
    private boolean isFBLogin = false;
    private TextView tv_ForgotPass;
    private String fbid;
    private JsonObject jsonObject;
    private Context ctx;
    /**
     * Sent as loginType; "0" email, "1" Facebook, "2" Google, "3" mobile, and callSignupApi may
     * switch between "0" and "3".
     */
    private String socialType = "0";
    private String socialId = "";
    private AppPrefs pref;
    /**
     * True on the form path and false on both social paths; it decides whether signupUser runs
     * validData and whether profile data is passed on.
     */
    private boolean isPasswordReqiuired = true;
    private String gpid = "";
    private LinearLayout parent;


    /**
     * Finishes this screen whenever FINISH_LOGIN is broadcast, including the broadcast this
     * activity sends itself after a successful signup.
     */
    public BroadcastReceiver MyLoginBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("OnRecive call", "===");
            finish();
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; unregistering a receiver that was
        // never registered throws IllegalArgumentException, so the two calls must stay matched.
        unregisterReceiver(MyLoginBroadcast);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singup);
        ctx = this;

        intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.FINISH_LOGIN);
        // Registered in onCreate so the receiver is active for the whole lifetime that onDestroy
        // later ends.
        registerReceiver(MyLoginBroadcast, intentFilter);

        // This activity implements GooglePlusLogin.OnClientConnectedListener, so Google profile
        // results arrive in onGoogleProfileFetchComplete.
        plusLogin = new GooglePlusLogin(this, this);

        initViews();
        // pref is first read in callSignupApi, which only runs after a click or a social callback,
        // so setting it after initViews is still in time.
        pref = AppPrefs.getInstance(ctx);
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
        parent = (LinearLayout) findViewById(R.id.parent);

        btnSignup.setOnClickListener(this);
        btnFB.setOnClickListener(this);
        btnGP.setOnClickListener(this);
        btnSignin.setOnClickListener(this);

        fbManager = new FacebookManager(this, false);
        // Facebook outcomes come back through onFacebookLogin on success and onError on failure.
        fbManager.setOnLoginListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnSignin:
                hideSoftKeyBoard();
                Intent i = new Intent(this, LoginActivity.class);
                startActivity(i);
                finish();
                break;
            case R.id.btnFb:
                hideSoftKeyBoard();
                Log.e("fb clicked", "");
                // Facebook and Google sign-in only start when Common.isConnected returns true;
                // otherwise the click does nothing further here.
                if (Common.isConnected(SignupActivity.this))
                {
                    fbManager.doLogin();
                }

                break;
            case R.id.btnGp:
                hideSoftKeyBoard();
                if (Common.isConnected(SignupActivity.this)) {
                    plusLogin.signIn();
                }

                break;
            case R.id.btn_SignUp:
                hideSoftKeyBoard();

                // State left over from an earlier Facebook or Google attempt (fbid, gpid,
                // socialType "1" or "2") is cleared so it cannot leak into a form signup.
                isFBLogin = false;
                fbid = "";
                gpid = "";
                socialId = "";
                password = "";
                socialType = "0";
                email = "";
                isPasswordReqiuired = true;
                password = txtPass.getText().toString().trim();
                email = txtEmail.getText().toString().trim();
                mobile = txtMobile.getText().toString().trim();
                // The form path has no social profile, so empty strings are passed and signupUser
                // will replace them anyway.
                signupUser("", "", "", "");
                break;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * On the form path the data must pass validData and callSignupApi gets empty profile fields;
     * on social paths validation is skipped and the profile values go through unchanged, and both
     * paths need a connection.
     */
    private void signupUser(String name, String email, String picUrl, String gender) {


        if (isPasswordReqiuired) {

            if (validData()) {
                if (Common.isConnected(SignupActivity.this)) {
                    callSignupApi("", "", "", "");
                }
            }
        } else {
            if (Common.isConnected(SignupActivity.this)) {
                callSignupApi(name, email, picUrl, gender);
            }
        }

    }


    private void callSignupApi(final String sname, final String s_email, final String spicurl, final String sgender) {

        // Login type: 0 email, 1 Facebook, 2 Google, 3 mobile
        if (socialType.equalsIgnoreCase("0") || socialType.equalsIgnoreCase("3")) {
            // Re-reads the views to choose the type: email blank and mobile filled gives "3",
            // email filled and mobile blank gives "0"; both filled or both blank leaves the
            // current value, and types "1" and "2" are never touched here.
            if (txtEmail.getText().toString().trim().equalsIgnoreCase("") && !txtMobile.getText().toString().trim().equalsIgnoreCase("")) {
                socialType = "3";
            } else if (!txtEmail.getText().toString().trim().equalsIgnoreCase("") && txtMobile.getText().toString().trim().equalsIgnoreCase("")) {
                socialType = "0";
            }


        }

        jsonObject = new JsonObject();
        // Prefixing with "" turns whatever getData returns into a String for the JSON property.
        jsonObject.addProperty("deviceToken", "" + pref.getData(SpKey.DeviceToken, ""));
        jsonObject.addProperty("deviceType", "0");
        jsonObject.addProperty("loginType", socialType);
        jsonObject.addProperty("fbId", fbid);
        jsonObject.addProperty("gId", gpid);
        jsonObject.addProperty("email", email);
        jsonObject.addProperty("mobile", mobile);
        jsonObject.addProperty("password", password);


        // The progress indicator is hidden as the first step of the callback, so it closes on
        // success, server error and network failure alike.
        Common.showProgress(ctx);

        // Posts the body asynchronously with a 60 000 ms timeout and reads the reply as a raw
        // string, which is parsed by hand below.
        Ion.with(this)
                .load(API.Signup)
                .setTimeout(60 * 1000)
                .setJsonObjectBody(jsonObject)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        Log.d("calllll", "callllll");
                        Common.hideProgress(ctx);
                        if (e == null) {

                            // A null or empty reply only hides the progress, with no message
                            // shown.
                            if (result != null && !result.equals("")) {
                                Log.e("json2", result);
                                JSONObject js = null;
                                try {
                                    js = new JSONObject(result);

                                    // Comparing the string form accepts both a JSON boolean true
                                    // and the string "true".
                                    if (js.get("isSuccess").toString().equalsIgnoreCase("true")) {

                                        Common.showToast(ctx, js.getString("message"));
                                        // getString returns the text of Result, whether the server
                                        // sends it as an object or as a string holding one, and
                                        // that text is then parsed into an object.
                                        JSONObject resultObj = new JSONObject(js.getString("Result"));
                                        pref.putData(SpKey.UID, resultObj.getString("userId"));
                                        Intent intent = new Intent(SignupActivity.this, CreateProfileActivity.class);
                                        // FLAG_ACTIVITY_CLEAR_TOP removes any screens above an
                                        // existing CreateProfileActivity in the task.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra(SpKey.EMAIL, email);
                                        intent.putExtra(SpKey.MOBILE, mobile);
                                        intent.putExtra("socialType", socialType);

                                        // Profile extras are attached only for Facebook ("1") and
                                        // Google ("2") signups.
                                        if (socialType.equalsIgnoreCase("1") || socialType.equalsIgnoreCase("2")) {
                                            intent.putExtra("semail", s_email);
                                            intent.putExtra("sname", sname);
                                            intent.putExtra("spicurl", spicurl);
                                            intent.putExtra("sgender", sgender);
                                        }

                                        pref.putData(SpKey.EMAIL, resultObj.getString("email"));
                                        pref.putData(SpKey.MOBILE, resultObj.getString("mobile"));

                                        startActivity(intent);

                                        // Sent after startActivity so the profile screen is
                                        // already launching when listening screens such as this
                                        // one finish.
                                        Intent intentForFinishBack = new Intent().setAction(Constants.FINISH_LOGIN);
                                        sendBroadcast(intentForFinishBack);
                                        finish();
                                    } else {
                                        ToastUtil.showShortSnackBar(parent, js.getString("message"));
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

    }

    private boolean validData() {
        Boolean ifValid = false;
        if (email.trim().equals("") && mobile.trim().equals("")) {
            ToastUtil.showShortSnackBar(parent, "Please enter email id or mobile no.");

        } else if (!email.trim().equals("") && !new Validation().isEmailValid(email)) {
            ToastUtil.showShortSnackBar(parent, "Please enter valid email");
        } else if (!mobile.trim().equals("") && !new Validation().isValidMobile(mobile)) {
            ToastUtil.showShortSnackBar(parent, "Please enter valid mobile no.");
        } else if (password.trim().equals("")) {
            ToastUtil.showShortSnackBar(parent, "Please enter password");
        } else if (!password.trim().equals("") && !new Validation().isValidPassword(password)) {
            ToastUtil.showShortSnackBar(parent, "Please enter password of 8-16 digits");
        } else if (!email.trim().equals("") && !mobile.trim().equals("")) {
            ToastUtil.showShortSnackBar(parent, "Please enter only one of these (email or mobile no)");
        } else {
            ifValid = true;
        }

        return ifValid;
    }

    /**
     * Marks a Facebook signup (type "1", fbid set, gpid cleared) and skips password checks, then
     * signs up with the profile values the callback received.
     */
    @Override
    public void onFacebookLogin(String name, String email, String id, String imageUrl, String gender) {
        Log.e("name=", name);
        Log.e("email=", email);
        Log.e("id=", id);
        isFBLogin = true;
        fbid = id;
        gpid = "";
        socialId = id;
        password = "";
        socialType = "1";
        this.email = email + "";
        isPasswordReqiuired = false;
        signupUser(name, email, imageUrl, gender);
    }

    /**
     * Only messages containing "190" log the user out of Facebook and ask for a new login; any
     * other message is just logged.
     */
    @Override
    public void onError(String message) {
        Log.e("error msg=", message);

        String errorCode = "190";
        if (message.contains(errorCode)) {
            LoginManager.getInstance().logOut();
            Toast.makeText(getApplicationContext(), "Please login again.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // Only request code 9001 goes to plusLogin, while fbManager receives every result and
        // handles whatever belongs to it.
        if (requestCode == 9001) {
            plusLogin.onActivityResult(requestCode, responseCode, data);
        }
        fbManager.onActivityResult(requestCode, responseCode, data);
    }


    @Override
    protected void onStart() {
        super.onStart();
        Log.e("Pooligos=", "start() called");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("Pooligos=", "stop() called");
    }

    /**
     * Mirrors onFacebookLogin for Google: type "2", gpid set, fbid cleared, no password required.
     */
    @Override
    public void onGoogleProfileFetchComplete(String id, String name, String email, String picUrl, String gender) {

        isFBLogin = false;
        socialId = id;
        fbid = "";
        gpid = id;
        password = "";
        socialType = "2";
        this.email = email;
        isPasswordReqiuired = false;
        signupUser(name, email, picUrl, gender);
    }

    @Override
    public void onClientFailed(String msg) {

    }


    /**
     * Does nothing when no view has focus, since the input method needs a window token from a
     * focused view.
     */
    public void hideSoftKeyBoard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
