/*
 * Lists two fixed car types and fills their rows through MOTWebServices, which receives the shared
 * motList, hard-coded pickup and drop coordinates, and this activity as its callback. Each
 * onWebServiceSuccess call raises hitSuccessCount. On the second call the status text turns green,
 * the spinner hides and the adapter redraws the beans. Refresh cancels pending requests and resets
 * the count before loading again, so counting restarts for the new round. Tapping a row's book
 * button fetches an authorization page and shows its HTML in a sized dialog. bookvehicle posts the
 * user id and, on success, returns the server message to the caller as the activity result.
 */
package com.app.pooligos.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.pooligos.R;
import com.app.pooligos.adapter.MOTListAdapter;
import com.app.pooligos.callbacks.MotWebServiceCallback;
import com.app.pooligos.model.MotBean;
import com.app.pooligos.utils.API;
import com.app.pooligos.utils.AppPrefs;
import com.app.pooligos.utils.Common;
import com.app.pooligos.utils.Constants;
import com.app.pooligos.utils.MOTWebServices;
import com.app.pooligos.utils.SpKey;
import com.app.pooligos.utils.ToastUtil;
import com.app.pooligos.views.CustomProgress;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MOTActivity extends AppCompatActivity implements View.OnClickListener, MOTListAdapter.OnCustomClickListener, MotWebServiceCallback
{
    private Context context;
    private ImageView ImgHelp;
    private ImageView imgBack;
    private Button btnRefresh;
    AppPrefs pref;
    MOTWebServices motWebServices;
    ArrayList<MotBean> motList;
    MOTListAdapter listAdapter;
    LinearLayout parent;
    ListView listView;
    TextView txtStatus;
    ProgressBar progressBar;
    private String sourceLatitude;
    private String sourceLongtitude;
    private String destinationLatitude;
    private String destinationLongtitude;
    /**
     * Number of successful lookups in the current round. The search counts as complete when this
     * reaches 2, one for each entry in carsName.
     */
    private int hitSuccessCount = 0;
    /**
     * Names seeded into motList in this order. The length, 2, must match the value checked in
     * onWebServiceSuccess, or the list is never marked complete.
     */
    private String[] carsName = new String[]{"UberGo","UberX"};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mot);
        context = MOTActivity.this;
        pref = AppPrefs.getInstance(context);
        initViews();
        motList = new ArrayList<>();
        // One bean with only a name is created per car before any request. The adapter and
        // MOTWebServices are both handed this same list, so rows exist while the search runs.
        for (int i = 0; i <carsName.length ; i++)
        {
            MotBean bean = new MotBean();
            bean.setCarName(carsName[i]);
            motList.add(bean);
        }
         listAdapter = new MOTListAdapter(context,motList,this);

        // source lat & lng
       sourceLatitude = "28.628998";
       sourceLongtitude ="77.379131";
        // destination lat & lng
        destinationLatitude = "28.7041";
        destinationLongtitude = "77.1025";

        // The adapter is attached before loadapi starts, so both car rows are visible during the
        // search.
        listView.setAdapter(listAdapter);
         motWebServices = new MOTWebServices(context,motList,sourceLatitude,sourceLongtitude,destinationLatitude,destinationLongtitude,this);
         motWebServices.loadapi();
    }


    // Initialise Widgets
    private void initViews()
    {
        btnRefresh = findViewById(R.id.btnRefresh);
        txtStatus = findViewById(R.id.txtStatus);
        progressBar = findViewById(R.id.progress);
        imgBack = findViewById(R.id.imgBack);
        ImgHelp = findViewById(R.id.imgHelp);
        parent = findViewById(R.id.parent);
        listView = findViewById(R.id.listview);
        imgBack.setOnClickListener(this);
        ImgHelp.setOnClickListener(this);
        btnRefresh.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v)
    {

        // Pending requests are cancelled and the counter is reset before reloading. Without the
        // reset a second round would start at 2 and count 3, 4, so the == 2 check would never fire
        // again.
        if(v.getId() == btnRefresh.getId())
        {
              motWebServices.cancelAllRequest();
              hitSuccessCount = 0;
              motWebServices.loadapi();

        }
        else
        if(v.getId() == imgBack.getId())
        {
            finish();
        }
        else
        if(v.getId() == ImgHelp.getId())
        {

        }
    }

    /**
     * Book car
     */
    private void bookvehicle() {

        // Only the stored user id is sent, as an empty string when none is saved. The progress
        // indicator is shown only when a request is actually made.
        final CustomProgress progress = new CustomProgress(context);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("fromId", "" + pref.getData(SpKey.UID, ""));

        if (Common.isInternetOn(context))
        {
            progress.showProgress();
            Ion.with(this)
                    .load(API.poolAction)
                    .setJsonObjectBody(jsonObject)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String jsonString)
                        {
                            Log.d("calllll", "callllll");
                            progress.hideProgress();
                            if (e == null)
                            {
                                // A null or empty body ends here with no message, after the
                                // progress has already been hidden.
                                if (jsonString != null && !jsonString.equals(""))
                                {
                                    Log.e("data=", "" + jsonString);
                                    JSONObject jsObj;
                                    try {
                                        jsObj = new JSONObject(jsonString);

                                        // On success the message is shown, stored in the launching
                                        // intent under msg and returned with RESULT_OK, and the
                                        // activity finishes. When isSuccess is false the user
                                        // stays on this screen and sees the message.
                                        if (jsObj.getBoolean("isSuccess"))
                                        {
                                            ToastUtil.showShortSnackBar(parent, "" + jsObj.getString("message"));
                                            Intent intent = MOTActivity.this.getIntent();
                                            intent.putExtra("msg",""+jsObj.getString("message"));
                                            MOTActivity.this.setResult(RESULT_OK, intent);
                                            MOTActivity.this.finish();
                                        }
                                        else
                                        {
                                            ToastUtil.showShortSnackBar(parent, "" + jsObj.getString("message"));
                                        }
                                    } catch (JSONException jsonException) {
                                        jsonException.printStackTrace();
                                        // A reply that is not valid JSON, or lacks isSuccess or
                                        // message, is reported to the user as a network error.
                                        ToastUtil.showShortSnackBar(parent, "Network Error");
                                    }
                                }
                            }
                            else
                            {
                                ToastUtil.showShortSnackBar(parent, "Network Error");
                                e.printStackTrace();
                            }
                        }
                    });
        }
        else
        {
            Common.showToast(context, "No Internet Available");
        }

    }

    /**
     * Loads the Uber login page and shows it in a dialog
     */
    private void uberAuthUser()
    {
        if(Common.isInternetOn(context))
        {

            // The client id, scopes and redirect URI are formatted into the authorize URL. Any %20
            // in the formatted result is then replaced with +.
            String ubeuAuthUrl = String.format("https://login.uber.com/oauth/v2/authorize?client_id=%s&response_type=code&scope=%s&redirect_uri=%s",Constants.UBER_CLIENT_ID,Constants.UBER_CLIENT_SCOPES,Constants.UBER_REDIRECT_URI).replace("%20","+");
            Ion.with(context)
                    .load(ubeuAuthUrl)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result)
                        {
                            if(e == null)
                            {
                                if(result != null)
                                {
                                    Log.e("uberAuthResult",result);
                                    WebView webViewPopup;
                                    final LayoutInflater layoutInflater = getLayoutInflater();
                                    // The layout is inflated with no parent because it becomes the
                                    // dialog's content view rather than part of this screen.
                                    @SuppressLint("InflateParams") final View zoomLayout = layoutInflater.inflate(R.layout.uberlogin_pop_up, null,false);
                                    webViewPopup = zoomLayout.findViewById(R.id.authpopup);
                                    final Dialog dialog = new Dialog(context,android.R.style.Theme_Dialog);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(zoomLayout);
                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    webViewPopup.getSettings().setJavaScriptEnabled(true);
                                    webViewPopup.getSettings().setPluginState(WebSettings.PluginState.ON);
                                    webViewPopup.getSettings().setAllowFileAccess(true);
                                    WebSettings webSettings = webViewPopup.getSettings();
                                    webSettings.setTextSize(WebSettings.TextSize.NORMAL);
                                    webSettings.setBuiltInZoomControls(true);
                                    webSettings.setSupportZoom(true);
                                    dialog.setCanceledOnTouchOutside(false);
                                    //Get resolution of screen
                                    DisplayMetrics dm = getResources().getDisplayMetrics();
                                    int height = dm.heightPixels;
                                    int width = dm.widthPixels;
                                    // The dialog is the screen size less 400 px in height and 100
                                    // px in width, centred. For example, a 1080x1920 screen gives
                                    // a 980x1520 popup.
                                    int _popupHeight = height - 400;
                                    int _popupWidth = width - 100;
                                    Window window = dialog.getWindow();
                                    WindowManager.LayoutParams wlp = window.getAttributes();
                                    wlp.gravity = Gravity.CENTER;
                                    wlp.height = _popupHeight;
                                    wlp.width = _popupWidth;
                                    window.setAttributes(wlp);

                                    // The HTML that Ion already fetched is rendered from the
                                    // string with no base URL, rather than having the WebView load
                                    // the address itself.
                                    webViewPopup.loadDataWithBaseURL(null, result, "text/html", "UTF-8", null);
                                    dialog.show();
                                }
                            }
                            else
                            {
                                // Only a transport error gets feedback. A successful call that
                                // returns a null body shows nothing.
                                ToastUtil.showShortSnackBar(parent, "Network Error");
                            }
                        }
                    });
        }
        else
        {
            Common.showToast(context,"No Interent Available");
        }

    }

    @Override
    public void onClickListener(View v, int position)
    {
        // Only the row's book button reacts. The position is not used, so every row starts the
        // same authorization page.
        if(v.getId() == R.id.btnBook)
        {
           uberAuthUser();
        }

    }

    @Override
    public void onWebServiceSuccess(String result,String fromurl)
    {
        hitSuccessCount ++;
       // With two car names, the second success marks the search done. For example, if one request
       // fails and one succeeds, the count stays at 1 and the adapter is not notified here.
       if(hitSuccessCount == 2)
       {
           txtStatus.setText("Search Completed");
           txtStatus.setTextColor(Color.GREEN);
           progressBar.setVisibility(View.INVISIBLE);
           listAdapter.notifyDataSetChanged();
       }
    }

    @Override
    public void onWebServiceFailed(String message,String fromurl)
    {
        // A failure changes only the status text and its colour. The counter and the progress bar
        // keep their current state.
        txtStatus.setText("Searching failed");
        txtStatus.setTextColor(Color.RED);
    }
}
