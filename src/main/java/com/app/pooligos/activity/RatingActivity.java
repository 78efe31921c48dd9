/*
 * Lets the user rate one pool passenger and submit the rating to the server. onCreate reads the
 * passenger bean, the pool id and the list position from the intent, and initViews shows the
 * passenger's photo and a name, age and gender line. The rating bar and the two radio groups write
 * into the ratings, onTime and likeAgain fields. sendRating posts those fields with the feedback
 * text as JSON. When the server reports success, either the result goes back to the caller or the
 * app restarts at HomeActivity, depending on the "serverHit" extra.
 */
package com.app.pooligos.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.app.pooligos.R;
import com.app.pooligos.model.PoolMemberBean;
import com.app.pooligos.model.PoolOwnerBean;
import com.app.pooligos.model.RideBean;
import com.app.pooligos.utils.API;
import com.app.pooligos.utils.AppPrefs;
import com.app.pooligos.utils.Common;
import com.app.pooligos.utils.SpKey;
import com.app.pooligos.utils.ToastUtil;
import com.app.pooligos.views.CircleImageView;
import com.app.pooligos.views.CustomProgress;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import org.json.JSONException;
import org.json.JSONObject;

public class RatingActivity extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private EditText etFeedback;
    private ImageView imgBack;
    private Button btnSubmit;
    private Context context;
    private String poolId, position;
    private ImageView ImgHelp;
    private TextView txtInfo;
    RatingBar ratingBar;
    /**
     * onTime and likeAgain hold 1 for a "yes" choice and 0 otherwise; they stay 0 until the user
     * picks an option.
     */
    private int onTime = 0;
    private int likeAgain = 0;
    /**
     * Last value reported by the rating bar; it stays 0 if the user submits without touching it.
     */
    private float ratings = 0;
    CircleImageView profilepic;
    RadioGroup rg_likeAgain, rg_OnTime;
    RadioButton radioLikeAgainYes, radioLikeAgainNo, radioOnTimeNo, radioOnTimeYes;
    AppPrefs pref;
    Intent intent;
    PoolMemberBean memberBean;
    PoolOwnerBean ownerBean;
    boolean isOwner;
    RideBean rideBean;
    LinearLayout parent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);
        context = this;
        pref = AppPrefs.getInstance(context);
        // The "passenger" extra is required, because initViews and sendRating dereference
        // memberBean directly.
        memberBean = (PoolMemberBean) getIntent().getSerializableExtra("passenger");
        ownerBean = (PoolOwnerBean) getIntent().getSerializableExtra("owner");
        isOwner = getIntent().getBooleanExtra("isOwner", false);

        poolId = getIntent().getStringExtra("poolId");
        // A missing "pos" extra becomes "0"; the value is kept as a string and handed back in the
        // result intent on success.
        position = String.valueOf(getIntent().getIntExtra("pos", 0));
        initViews();
    }

    private void initViews() {
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        profilepic = (CircleImageView) findViewById(R.id.profilepic);
        etFeedback = (EditText) findViewById(R.id.etFeedback);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        ImgHelp = (ImageView) findViewById(R.id.imgHelp);
        parent = findViewById(R.id.parent);
        rg_likeAgain = findViewById(R.id.rg_likeAgain);
        rg_OnTime = findViewById(R.id.rg_OnTime);
        txtInfo = (TextView) findViewById(R.id.txtInfo);
        imgBack.setOnClickListener(this);
        ImgHelp.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        rg_OnTime.setOnCheckedChangeListener(this);
        rg_likeAgain.setOnCheckedChangeListener(this);

        // Loaded through Ion asynchronously; the callback keeps the default picture when the
        // download fails or yields no bitmap.
        String imgUrl = memberBean.getProfileImage();
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                // Stores the bar's value as it is, including fractional steps; for example, three
                // and a half stars sends "3.5".
                ratings = rating;
            }
        });
        Ion.with(context).load(imgUrl)
                .asBitmap()
                .setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap result) {
                        if (e != null || result == null)
                            return;
                        profilepic.setImageBitmap(result);
                    }
                });

        // Maps the gender code "1" to M, "0" to F and "2" to T, and leaves any other code blank; a
        // null code throws on equals. For example, age 25 with code "0" shows ", 25(F)" after the
        // name.
        String gender = "";
        if (memberBean.getGender().equals("1")) {
            gender = "M";
        } else if (memberBean.getGender().equals("0")) {
            gender = "F";
        } else if (memberBean.getGender().equals("2")) {
            gender = "T";
        }
        txtInfo.setText(memberBean.getName() + ", " + memberBean.getAge() + "(" + gender + ")");

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by id because this activity is the listener for all three views.
        if (v.getId() == btnSubmit.getId()) {
            sendRating();
        } else if (v.getId() == imgBack.getId()) {
            finish();
        } else if (v.getId() == ImgHelp.getId()) {

        }
    }

    private void sendRating() {
        final CustomProgress progress = new CustomProgress(context);
        JsonObject jsonObject = new JsonObject();
        // Every value is sent as a string through "" + concatenation, so a null poolId is sent as
        // the text "null", and onTime 1 is sent as "1".
        jsonObject.addProperty("fromId", "" + pref.getData(SpKey.UID, ""));
        jsonObject.addProperty("toId", "" + memberBean.getUserId());
        jsonObject.addProperty("rating", "" + ratings);
        jsonObject.addProperty("reviews", "" + etFeedback.getText().toString());
        jsonObject.addProperty("isOnTime", "" + onTime);
        jsonObject.addProperty("isAgain", "" + likeAgain);
        jsonObject.addProperty("poolId", "" + poolId);
        // Without a connection nothing is sent and only a toast is shown; the progress dialog is
        // never opened.
        if (Common.isInternetOn(context)) {
            progress.showProgress();
            AppPrefs.setStrictHostnameVerifier(context);
            Ion.with(RatingActivity.this)
                    .load(API.Rating)
                    .setJsonObjectBody(jsonObject)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String jsonString) {
                            Log.d("calllll", "callllll");
                            // Hidden first so that the dialog closes on every outcome, including
                            // errors.
                            progress.hideProgress();
                            if (e == null) {
                                try {
                                    // A null or empty body leaves the screen open with no message
                                    // at all.
                                    if (jsonString != null && !jsonString.isEmpty()) {
                                        Log.e("data=", "" + jsonString);
                                        JSONObject jsObj = new JSONObject(jsonString);
                                        // A missing or non-boolean "isSuccess" makes getBoolean
                                        // throw a JSONException, which the catch below reports as
                                        // "Network Error".
                                        if (jsObj.getBoolean("isSuccess")) {
                                            // The extra defaults to false. In that case the
                                            // message and position go back to the caller through
                                            // setResult. When it is true, HomeActivity is started
                                            // and finishAffinity clears this task's stack.
                                            if (!getIntent().getBooleanExtra("serverHit", false)) {
                                                ToastUtil.showShortSnackBar(parent, jsObj.getString("message") + "");
                                                // The launching intent is reused as the result data,
                                                // so the caller also gets back the extras it
                                                // originally passed.
                                                Intent intent = getIntent();
                                                intent.putExtra("msg", jsObj.getString("message") + "");
                                                intent.putExtra("pos", position + "");
                                                setResult(RESULT_OK, intent);
                                                finish();
                                            } else {
                                                startActivity(new Intent(RatingActivity.this, HomeActivity.class));
                                                finishAffinity();
                                            }
                                        } else {
                                            ToastUtil.showShortSnackBar(parent, jsObj.getString("message") + "");
                                        }
                                    }
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                    ToastUtil.showShortSnackBar(parent, "Network Error");
                                }

                            } else {
                                ToastUtil.showShortSnackBar(parent, "Network Error");
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            Common.showToast(context, "No Internet Available");
        }

    }

    /**
     * Both groups share this callback, so the group's id selects which field to update. Any
     * checked id other than the "yes" button, such as the "no" button, stores 0.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (group.getId()) {
            case R.id.rg_OnTime:
                if (checkedId == R.id.radioOnTimeYes) {
                    onTime = 1;
                } else {
                    onTime = 0;
                }
                break;
            case R.id.rg_likeAgain:
                if (checkedId == R.id.radioLikeAgainYes) {
                    likeAgain = 1;
                } else {
                    likeAgain = 0;
                }
                break;
            default:
                Log.e("no checked", "group");
                break;

        }
    }
}
