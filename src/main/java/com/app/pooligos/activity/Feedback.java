/*
 * Collects free-text feedback from the signed-in user and posts it to the server. onCreate wires
 * the views and shows the stored email as the sender line. A tap on send trims the text and, if it
 * is not empty, calls sendFeedback. That method builds a JSON body from the stored user id and
 * that text and posts it with Ion. When the reply parses with isSuccess true, it shows the
 * server's message and closes the screen.
 */
package com.app.pooligos.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.pooligos.R;
import com.app.pooligos.utils.API;
import com.app.pooligos.utils.AppPrefs;
import com.app.pooligos.utils.Common;
import com.app.pooligos.utils.SpKey;
import com.app.pooligos.utils.ToastUtil;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import org.json.JSONObject;

public class Feedback extends AppCompatActivity implements View.OnClickListener {

    TextView fromTitle;
    Button send;
    EditText feedback;
    RelativeLayout parent;
    ImageView back;
    /**
     * fromString holds the HTML for the sender line; feedBack holds the trimmed text read on the
     * last send tap, and sendFeedback reads it, so it must be set before that call.
     */
    String fromString, feedBack;
    private AppPrefs prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        prefs = AppPrefs.getInstance(this);
        fromTitle = (TextView) findViewById(R.id.feedbackTitleFrom);
        feedback = (EditText) findViewById(R.id.feedbackContent);
        send = (Button) findViewById(R.id.btnSend);
        parent = (RelativeLayout) findViewById(R.id.parent);
        back = (ImageView) findViewById(R.id.imgBack);
        // Only the "From : " label sits inside the black font tag, so the email after it keeps the
        // view's own text color.
        fromString = "<font color=#000000>" + "From : " + "</font>" + prefs.getData(SpKey.EMAIL, "");
        fromTitle.setText(Html.fromHtml(fromString));
        fromTitle.setOnClickListener(this);
        send.setOnClickListener(this);
        back.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.btnSend:
                feedBack = feedback.getText().toString().trim();
                // Because the text is trimmed first, input made only of spaces counts as empty and
                // shows the prompt instead of posting.
                if (!feedBack.equals(""))
                    sendFeedback();
                else
                    Common.showToast(this, "Please enter feedback");
                break;
        }

    }

    private void sendFeedback() {

        Common.showProgress(this);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("user_id", prefs.getData(SpKey.UID, ""));
        jsonObject.addProperty("feedback", feedBack);
        Log.e("Feedback Data ", jsonObject.toString());
        Ion.with(this)
                .load(API.BASEURL+"user_feedback")
                .setJsonObjectBody(jsonObject)
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // The progress indicator is hidden before any check, so it closes on failures too.
                Common.hideProgress(Feedback.this);
                // A transport error or a null body ends here with no message; only a body that
                // fails to parse reaches the snackbar below.
                if (result != null && e == null) {
                    try {

                        JSONObject dataResult = new JSONObject(result);

                        // optBoolean yields false when isSuccess is missing or not a boolean, and
                        // in that case the screen stays open.
                        if (dataResult.optBoolean("isSuccess")) {

                            Toast.makeText(Feedback.this, dataResult.optString("message"), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        ToastUtil.showShortSnackBar(parent, "Network Error");
                    }
                }
            }
        });
    }
}
