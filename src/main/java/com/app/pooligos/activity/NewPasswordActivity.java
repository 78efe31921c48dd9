/*
 * Lets a user set a new password. validData checks the two fields in order and shows the first
 * problem as a snackbar. Only after that check passes, and when a connection exists,
 * callNewPasswordApi posts the password together with the userId taken from the launching intent's
 * uid extra. A reply whose isSuccess reads true shows its message and closes the screen. Any other
 * reply shows its message and keeps the screen open.
 */
package com.app.pooligos.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.app.pooligos.R;
import com.app.pooligos.utils.API;
import com.app.pooligos.utils.AppPrefs;
import com.app.pooligos.utils.Common;
import com.app.pooligos.utils.ToastUtil;
import com.app.pooligos.utils.Validation;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import org.json.JSONException;
import org.json.JSONObject;

public class NewPasswordActivity extends AppCompatActivity implements View.OnClickListener
{

    private Context ctx;
    private EditText txtPassword, txtPasswordConfirm;
    private Button btnSubmit;
    private String pass, cnfPass;
    private LinearLayout parent;
    private RelativeLayout btnBack;
    AlertDialog.Builder alertDialogBuilder;
    private AlertDialog alertDialog;
    private JsonObject jsonObject;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_password);
        ctx = this;
        initViews();
        btnSubmit.setOnClickListener(this);
        btnBack.setOnClickListener(this);
    }

    /**
     * Checks stop at the first failure: empty password, Validation.isValidPassword, empty
     * confirmation, then an exact match. A password of only spaces trims to "" and fails the first
     * check. The untrimmed values are what get compared and later sent.
     */
    public boolean validData() {
        boolean isValid = false;
        pass = txtPassword.getText().toString();
        cnfPass = txtPasswordConfirm.getText().toString();


        if (pass.trim().equals("")) {
            ToastUtil.showShortSnackBar(parent, "Please enter new password.");
        } else if (!new Validation().isValidPassword(pass)) {
            ToastUtil.showShortSnackBar(parent, "Please enter password between 8-16 digits.");
        } else if (cnfPass.trim().equals("")) {
            ToastUtil.showShortSnackBar(parent, "Please enter confirm password.");
        } else if (!pass.equals(cnfPass)) {
            ToastUtil.showShortSnackBar(parent, "Confirm password did not match.");
        } else {
            isValid = true;
        }
        return isValid;
    }

    private void initViews() {
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnBack = findViewById(R.id.btnBack);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        txtPasswordConfirm = (EditText) findViewById(R.id.txtPasswordConfirm);
        parent = (LinearLayout) findViewById(R.id.parent);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == btnSubmit.getId()) {
            if (validData()) {
                // When Common.isConnected returns false, no request is made from this branch.
                if (Common.isConnected(this)) {
                    callNewPasswordApi();
                }
            }
        } else if (v.getId() == btnBack.getId()) {
            finish();
        }
    }

    private void callNewPasswordApi() {
        jsonObject = new JsonObject();
        jsonObject.addProperty("newPassword", pass);
        // The starting activity must supply the uid extra. Without it getStringExtra returns null,
        // and the userId property carries no value.
        jsonObject.addProperty("userId",getIntent().getStringExtra("uid"));
        Common.showProgress(ctx);
        Ion.with(this)
                .load(API.EnterNewPassword)
                .setTimeout(60000)
                .setJsonObjectBody(jsonObject)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String jsonString) {
                        Log.d("calllll", "callllll");
                        Common.hideProgress(ctx);
                        if (e == null) {
                            if (jsonString != null && !jsonString.equals("")) {
                                Log.e("json2", jsonString);
                                JSONObject js;
                                try {
                                    js = new JSONObject(jsonString);
                                    // isSuccess is read with get and compared as text. A JSON
                                    // boolean true and the string "true" in any case both count as
                                    // success.
                                    if (js.get("isSuccess").toString().equalsIgnoreCase("true")) {
                                        Common.showToast(ctx, js.getString("message"));

                                            // The screen closes right after the toast, returning
                                            // to whatever started it.
                                            finish();


                                    } else {
                                        Common.showToast(ctx, js.getString("message"));
                                    }
                                } catch (JSONException jsonException) {
                                    jsonException.printStackTrace();
                                    // An unparsable reply, or one missing isSuccess or message, is
                                    // shown to the user as a network error.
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
}
