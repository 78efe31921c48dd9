/*
 * Collects the user's full name, mobile and optional email, submits them to the profile endpoint
 * and, for a user not yet logged in, asks for a one-time code before marking the session as logged
 * in. The usual path runs validData, then callCreateProfileSecondApi, whose success opens the code
 * dialog. The dialog's send button calls callVarifyOTPApi and its resend button calls
 * callResendOTPApi. When launched with the OTPDialog extra, a code is resent at once, and the
 * isFirstDialog preference flag makes that first successful resend open the dialog. A successful
 * verification copies the returned profile into AppPrefs, broadcasts FINISH_Profile and moves on
 * to ProfileFinishedActivity.
 */
package com.app.pooligos.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.pooligos.R;
import com.app.pooligos.utils.API;
import com.app.pooligos.utils.AppPrefs;
import com.app.pooligos.utils.Common;
import com.app.pooligos.utils.Constants;
import com.app.pooligos.utils.SpKey;
import com.app.pooligos.utils.ToastUtil;
import com.app.pooligos.utils.Validation;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateProfileSecondActivity extends AppCompatActivity implements View.OnClickListener {

    Intent intent;
    private Context ctx;
    /**
     * name, mobile and email hold the field text captured by validData for the create call.
     * d_email and d_mobile are set by showOTPDialog, and when either is non-empty they decide what
     * callResendOTPApi sends.
     */
    private String name = "", mobile = "", email = "", d_email = "", d_mobile = "";
    private Button btnSend;
    private ImageView imgBack;
    private EditText txtFullName, txtEmail, txtMobile;
    private AppPrefs prefs;
    /**
     * Each API method rebuilds this before its request, so it only ever holds the latest body.
     */
    private JsonObject jsonObject;
    private LinearLayout parent;
    AlertDialog.Builder alertDialogBuilder;
    /**
     * Holds the most recent OTP dialog, which callVarifyOTPApi dismisses on success.
     */
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_profile_second);
        ctx = this;
        initViews();
        prefs = AppPrefs.getInstance(ctx);

        imgBack.setOnClickListener(this);
        btnSend.setOnClickListener(this);

        // The flag is set before the resend so that its callback finds it true and opens the OTP
        // dialog exactly once.
        if (getIntent().hasExtra("OTPDialog")) {
            prefs.putData("isFirstDialog", true);
            // d_email and d_mobile are still empty here, so this resend uses the email and mobile
            // stored in preferences.
            callResendOTPApi();
        }

        // For a logged-in user the fields start with the name, email and phone extras instead of
        // being empty.
        if (prefs.getData(SpKey.isLogged, false)) {
            txtFullName.setText(getIntent().getStringExtra("name"));
            txtEmail.setText(getIntent().getStringExtra("email"));
            txtMobile.setText(getIntent().getStringExtra("phone"));
        }

    }

    /**
     * @return true if all entered fields are valid
     */
    public boolean validData() {
        // The checks run in order and stop at the first failure, so only one snackbar appears; for
        // example, a blank name with a bad mobile reports only the name.
        boolean flag = false;
        // Trimming is applied only in the blank checks, and the stored values keep the text
        // exactly as typed.
        name = txtFullName.getText().toString();
        email = txtEmail.getText().toString();
        mobile = txtMobile.getText().toString();
        if (name.trim().equals("")) {
            ToastUtil.showShortSnackBar(parent, "Please enter full name.");
        } else if (mobile.trim().equals("")) {
            ToastUtil.showShortSnackBar(parent, "Please enter mobile no.");
        } else if (!mobile.trim().equals("") && !new Validation().isValidMobile(mobile)) {
            ToastUtil.showShortSnackBar(parent, "Please enter valid mobile number.");
        } else if (!email.trim().equals("") && !new Validation().isEmailValid(email)) {
            ToastUtil.showShortSnackBar(parent, "Please enter valid email id.");
        } else
            flag = true;

        return flag;
    }

    private void initViews() {
        imgBack = (ImageView) findViewById(R.id.imgBack);
        btnSend = (Button) findViewById(R.id.btnSend);
        txtFullName = (EditText) findViewById(R.id.txtFullName);
        txtEmail = (EditText) findViewById(R.id.txtEmail);
        txtMobile = (EditText) findViewById(R.id.txtMobile);
        parent = (LinearLayout) findViewById(R.id.parent);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == btnSend.getId()) {
            // while clik on submit validation checked
            Common.hideSoftKeyBoard(this);
            if (validData()) {
                // Without a connection no request is made.
                if (Common.isConnected(CreateProfileSecondActivity.this))
                    callCreateProfileSecondApi();
            }
        } else if (view.getId() == imgBack.getId()) {
            finish();
        }
    }

    /**
     * The values passed here become d_email and d_mobile, which later resends from this dialog
     * send instead of the stored preferences.
     */
    private void showOTPDialog(String semail, String smobile) {
        d_email = semail;
        d_mobile = smobile;

        final View promptsView = LayoutInflater.from(CreateProfileSecondActivity.this).inflate(R.layout.popup_enter_otp, null);
        alertDialogBuilder = new AlertDialog.Builder(CreateProfileSecondActivity.this);
        alertDialogBuilder.setView(promptsView);
        final TextView btnResend = (TextView) promptsView.findViewById(R.id.tvResend);
        final TextView tvSend = (TextView) promptsView.findViewById(R.id.tvSend);
        final TextView popup_title = (TextView) promptsView.findViewById(R.id.popup_title);
        final EditText txtOTP = (EditText) promptsView.findViewById(R.id.txtOTP);
        popup_title.setText("You are almost done");

        btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyBoard();
                callResendOTPApi();
            }
        });
        // A blank code is rejected locally; otherwise the trimmed code is sent for verification,
        // and the dialog stays open until that succeeds.
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyBoard();
                if (txtOTP.getText().toString().trim().equals("")) {
                    ToastUtil.showShortSnackBar(parent, "Please enter OTP.");
                } else {
                    callVarifyOTPApi(txtOTP.getText().toString().trim());
                }
            }
        });

        // Back presses and outside touches are ignored, and in this class only a successful
        // verification dismisses the dialog.
        alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();

    }

    /**
     * The user id sent is the UID currently in preferences, and a successful reply then overwrites
     * it with the returned userId.
     */
    private void callVarifyOTPApi(String otp) {
        jsonObject = new JsonObject();
        jsonObject.addProperty("userId", prefs.getData(SpKey.UID, ""));
        jsonObject.addProperty("otp", otp);

        Common.showProgress(ctx);
        // A reply slower than 60 seconds fails into the Network Error branch.
        Ion.with(CreateProfileSecondActivity.this).load(API.VarifyOTP).setTimeout(60000).setJsonObjectBody(jsonObject).asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result2) {
                Log.d("calllll", "callllll");
                Common.hideProgress(ctx);
                if (e == null) {
                    if (result2 != null && result2 != "") {

                        Log.e("json2", result2);
                        try {
                            JSONObject js = new JSONObject(result2);
                            // isSuccess is compared as text, so a JSON true and the string true in
                            // any letter case both count as success.
                            if (js.get("isSuccess").toString().equalsIgnoreCase("true")) {
                                Common.showToast(ctx, js.getString("message"));
                                // The dialog is dismissed before Result is read. If a later key is
                                // missing, the JSONException leaves the dialog closed, keeps the
                                // preferences already written and shows Network Error.
                                alertDialog.dismiss();
                                // Result is read with getString and then parsed again, so it may
                                // arrive either as a nested object or as a string holding JSON.
                                JSONObject result1 = new JSONObject(js.getString("Result"));
                                prefs.putData(SpKey.EMAIL, result1.getString("email"));
                                prefs.putData(SpKey.FIRST_NAME, result1.getString("firstName"));
                                prefs.putData(SpKey.LastName, result1.getString("lastName"));
                                prefs.putData(SpKey.UID, result1.getString("userId"));
                                prefs.putData(SpKey.MOBILE, result1.getString("mobile"));
                                prefs.putData(SpKey.Gender, result1.getString("gender"));
                                prefs.putData(SpKey.ImageUrl, result1.getString("profileImage"));
                                // Receivers registered for the FINISH_Profile action are notified
                                // before the logged-in flag is set and the finished screen
                                // replaces this one.
                                Intent intentForFinishBack = new Intent().setAction(Constants.FINISH_Profile);
                                sendBroadcast(intentForFinishBack);
                                prefs.putData("FIRST_TIME",false);
                                prefs.putData(SpKey.isLogged, true);
                                startActivity(new Intent(CreateProfileSecondActivity.this, ProfileFinishedActivity.class));
                                finish();
                            } else
                                Common.showToast(ctx, js.getString("message"));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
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
     * Uses the email and mobile the OTP dialog was opened with; before the dialog has them (the
     * first launch path), the ones in preferences.
     */
    private void callResendOTPApi() {
        jsonObject = new JsonObject();
        // Either value being non-empty selects the dialog pair for both fields; for example, an
        // empty d_email with a set d_mobile sends an empty email together with that mobile.
        boolean fromDialog = !d_email.isEmpty() || !d_mobile.isEmpty();
        jsonObject.addProperty("email", fromDialog ? d_email : prefs.getData(SpKey.EMAIL, ""));
        jsonObject.addProperty("mobile", fromDialog ? d_mobile : prefs.getData(SpKey.MOBILE, ""));
        Common.showProgress(ctx);
        // Like verification, this fails into Network Error after 60 seconds without a reply.
        Ion.with(CreateProfileSecondActivity.this).load(API.ReSendOTP).setTimeout(60000).setJsonObjectBody(jsonObject).asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result2) {
                Log.d("calllll", "callllll");
                Common.hideProgress(ctx);
                if (e == null) {
                    if (result2 != null && result2 != "") {
                        Log.e("json2", result2);
                        try {
                            JSONObject js = new JSONObject(result2);
                            if (js.get("isSuccess").toString().equalsIgnoreCase("true")) {
                                Common.showToast(ctx, js.getString("message"));
                                // Clearing the flag before showing the dialog stops later resends,
                                // such as those from the dialog's own button, from opening a
                                // second dialog.
                                if (prefs.getData("isFirstDialog", false)) {
                                    prefs.putData("isFirstDialog", false);
                                    // On the first-launch path d_email and d_mobile are still
                                    // empty, so the dialog's resends keep using the stored email
                                    // and mobile.
                                    showOTPDialog(d_email, d_mobile);
                                }
                            } else
                                Common.showToast(ctx, js.getString("message"));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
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


    /* Submits the profile details and asks for the OTP if not logged in */
    private void callCreateProfileSecondApi() {

        // email, name and mobile are the values validData just read from the fields.
        jsonObject = new JsonObject();
        jsonObject.addProperty("email", email);
        jsonObject.addProperty("name", name);
        jsonObject.addProperty("mobile", mobile);
        jsonObject.addProperty("userId", prefs.getData(SpKey.UID, ""));

        Common.showProgress(ctx);
        // This call allows 120 seconds, twice the limit of the OTP calls.
        Ion.with(CreateProfileSecondActivity.this).load(API.CreateProfileSecond).setTimeout(120000).setJsonObjectBody(jsonObject).asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result2) {
                Log.d("calllll", "callllll");
                Common.hideProgress(ctx);
                if (e == null) {
                    if (result2 != null && result2 != "") {
                        Log.e("json2", result2);
                        try {
                            JSONObject js = new JSONObject(result2);
                            if (js.get("isSuccess").toString().equalsIgnoreCase("true")) {
                                Common.showToast(ctx, js.getString("message"));
                                // Result must parse even for a logged-in user; otherwise the reply
                                // falls into Network Error right after the success toast.
                                JSONObject result1 = new JSONObject(js.getString("Result"));
                                // Logged-in users get only the toast and stay on this screen.
                                // Others get the OTP dialog for the email and mobile the server
                                // returned, not the ones typed.
                                if (!prefs.getData(SpKey.isLogged, false)) {
                                    showOTPDialog(result1.getString("email"), result1.getString("mobile"));
                                }
                            } else
                                Common.showToast(ctx, js.getString("message"));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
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
     * Does nothing when no view has focus, because there is then no window token to hide the
     * keyboard from.
     */
    public void hideSoftKeyBoard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
