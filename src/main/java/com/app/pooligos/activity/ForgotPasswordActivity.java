/*
 * Runs password recovery in three server steps. The user enters either an email or a mobile
 * number, and callForgotPasswordApi posts it. On success it stores the returned user id in UID and
 * opens an OTP dialog. From the dialog the user can request a new code through callResendOTPApi or
 * submit the code through callVarifyOTPApi, which on success opens NewPasswordActivity with UID
 * and closes this screen. The fields email, mobile, UID and alertDialog are shared across these
 * calls, so verification depends on the forgot step having set UID and created the dialog.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pooligos.R;
import com.app.pooligos.utils.API;
import com.app.pooligos.utils.AppPrefs;
import com.app.pooligos.utils.Common;
import com.app.pooligos.utils.ToastUtil;
import com.app.pooligos.utils.Validation;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    AlertDialog.Builder alertDialogBuilder;
    Intent intent;
    AppPrefs pref;
    private AlertDialog alertDialog;
    private Button btnSend;
    private LinearLayout parent;
    private EditText txtEmail, txtMobile;
    private Context ctx;
    private JsonObject jsonObject;
    /**
     * email and mobile hold the raw input from the last submit and are reused by the resend call;
     * UID starts empty and is filled only by a successful forgot-password reply.
     */
    private String email, mobile, UID = "";
    private RelativeLayout btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        // The network callbacks use ctx for progress and toasts.
        ctx = this;
        pref = AppPrefs.getInstance(ctx);

        initViews();

        btnBack.setOnClickListener(this);
        btnSend.setOnClickListener(this);

    }


    public boolean validMobile() {
        return true;
    }

    public boolean validEmail() {
        return true;
    }

    private void initViews() {
        btnSend = (Button) findViewById(R.id.btnSend);
        txtEmail = (EditText) findViewById(R.id.txtEmail);
        txtMobile = (EditText) findViewById(R.id.txtMobile);
        parent = (LinearLayout) findViewById(R.id.parent);
        btnBack = (RelativeLayout) findViewById(R.id.btnBack);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched against the ids of the views found in initViews, so initViews must
        // run before the listeners are set.
        if (v.getId() == btnSend.getId()) {
            submitUserEmail();
        }
        if (v.getId() == btnBack.getId()) {
            finish();
        }
    }


    /**
     * Only one of the two fields may be filled. Checks run in order: both empty, then email
     * format, then mobile format, then both filled. So if both fields are filled and pass
     * validation, the fourth branch still stops the request and asks for just one.
     */
    private void submitUserEmail() {
        email = txtEmail.getText().toString();
        mobile = txtMobile.getText().toString();
        Common.hideSoftKeyBoard(this);
        if (email.trim().equals("") && mobile.trim().equals("")) {
            ToastUtil.showShortSnackBar(parent, "Please enter any one of these.");
        } else if (!email.trim().equals("") && !new Validation().isEmailValid(email)) {
            ToastUtil.showShortSnackBar(parent, "Please enter valid email");
        } else if (!mobile.trim().equals("") && !new Validation().isValidMobile(mobile)) {
            ToastUtil.showShortSnackBar(parent, "Please enter valid mobile no.");
        } else if (!mobile.trim().equals("") && !email.trim().equals("")) {
            ToastUtil.showShortSnackBar(parent, "Please enter any one (email or mobile).");
        } else {
            // When Common.isConnected reports no connection, nothing more happens here.
            if (Common.isConnected(this)) {
                callForgotPasswordApi();
            }
        }

    }

    /**
     * Sends the same email and mobile saved at submit; whatever isSuccess says, only the server's
     * message is shown, and the OTP dialog stays open.
     */
    private void callResendOTPApi() {
        jsonObject = new JsonObject();
        jsonObject.addProperty("email", email);
        jsonObject.addProperty("mobile", mobile);
        Common.showProgress(ctx);

        // All three requests in this class use a 60000 ms (60 second) timeout.
        Ion.with(this).load(API.ReSendOTP).setTimeout(60000)
                .setJsonObjectBody(jsonObject)
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String jsonString) {
                Log.d("calllll", "callllll");
                Common.hideProgress(ctx);
                if (e == null) {
                    if (jsonString != null && jsonString != "") {
                        Log.e("json2", jsonString);
                        try {
                            JSONObject js = new JSONObject(jsonString);
                            // isSuccess is compared through toString, ignoring case, so both a
                            // JSON boolean true and the string "true" count as success.
                            if (js.get("isSuccess").toString().equalsIgnoreCase("true")) {
                                Common.showToast(ctx, js.getString("message"));
                            } else {
                                Common.showToast(ctx, js.getString("message"));
                            }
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
     * Posts the saved email and mobile to start recovery; a success reply must carry
     * Result.userId, which is stored in UID before the OTP dialog opens.
     */
    private void callForgotPasswordApi() {
        jsonObject = new JsonObject();
        jsonObject.addProperty("email", email);
        jsonObject.addProperty("mobile", mobile);
        Common.showProgress(ctx);

        Ion.with(this).load(API.ForgotPassword).setTimeout(60000)
                .setJsonObjectBody(jsonObject)
                .asString().setCallback(new FutureCallback<String>() {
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
                                Common.showToast(ctx, js.getString("message"));
                                // getString turns Result into text, which is then parsed again, so
                                // this works whether Result arrives as an object or as JSON text.
                                JSONObject resultObj = new JSONObject(js.getString("Result"));
                                // A missing userId throws after the success toast has shown; the
                                // catch then shows Network Error and the dialog does not open.
                                UID = resultObj.getString("userId");

                                // The dialog is created only here, so the dismiss call in
                                // callVarifyOTPApi depends on this step having run first.
                                showOTPDialog();
                            } else {
                                Common.showToast(ctx, js.getString("message"));
                            }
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
     * Posts UID with the trimmed code. On success it dismisses the dialog, starts
     * NewPasswordActivity with the uid extra and finishes, so back does not return here. On a
     * failure reply the dialog stays open for another attempt.
     */
    private void callVarifyOTPApi(String otp) {
        jsonObject = new JsonObject();
        jsonObject.addProperty("userId", UID);
        jsonObject.addProperty("otp", otp);
        Common.showProgress(ctx);

        Ion.with(this).load(API.VarifyOTP).setTimeout(60000)
                .setJsonObjectBody(jsonObject)
                .asString().setCallback(new FutureCallback<String>() {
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
                                Common.showToast(ctx, js.getString("message"));
                                alertDialog.dismiss();


                                intent = new Intent(ForgotPasswordActivity.this, NewPasswordActivity.class);
                                intent.putExtra("uid", UID);
                                startActivity(intent);
                                finish();
                            } else {
                                Common.showToast(ctx, js.getString("message"));
                            }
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


    private void showOTPDialog() {

        View promptsView = LayoutInflater.from(this).inflate(R.layout.popup_enter_otp, null);
        alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);

        // The popup layout provides the resend and send actions and the code field; txtOTP is
        // final so the send listener can read it.
        TextView btnResend = (TextView) promptsView.findViewById(R.id.tvResend);
        TextView tvSend = (TextView) promptsView.findViewById(R.id.tvSend);
        final EditText txtOTP = (EditText) promptsView.findViewById(R.id.txtOTP);

        btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyBoard();
                if (Common.isConnected(ctx)) {
                    callResendOTPApi();
                }

            }
        });

        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyBoard();

                // An empty or all-space code shows a snackbar and sends nothing.
                if (txtOTP.getText().toString().trim().equals("")) {
                    ToastUtil.showShortSnackBar(parent, "Please enter OTP.");
                } else {
                    if (Common.isConnected(ctx)) {

                        // The dialog has its own window, so its own focused view is used to hide
                        // the keyboard, while hideSoftKeyBoard looks only at the activity's focus.
                        View viewFocus = alertDialog.getCurrentFocus();
                        if (viewFocus != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(viewFocus.getWindowToken(), 0);
                        }

                        callVarifyOTPApi(txtOTP.getText().toString().trim());
                    }
                }
            }
        });

        alertDialog = alertDialogBuilder.create();
        // Touching outside does not close the dialog, so the code field and its actions stay up
        // until verification succeeds or the dialog is dismissed some other way.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Hides the keyboard for whichever activity view has focus; it does nothing when no view has
     * focus.
     */
    public void hideSoftKeyBoard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


}
