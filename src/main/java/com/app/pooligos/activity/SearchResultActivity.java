/*
 * Shows ride search results in three swipeable tabs, driver, passenger and new, and the search
 * type in the launching intent decides which of the first two comes first. onCreate reads the
 * search parameters from intent extras, builds the pager adapter and the custom tab views, and
 * keeps tab icons and fragment lists in step as pages change. Three search methods post the same
 * JSON body to different endpoints through Ion. Each passes the response's Result array to a
 * parser, which appends beans to driverList, passengerList or newList and refreshes the matching
 * fragment if it is the adapter's current one. setupTabIcons must run before updateTabIcon,
 * because updateTabIcon writes to the tab text views that setupTabIcons creates.
 */
package com.app.pooligos.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.pooligos.R;
import com.app.pooligos.fragments.SearchDriverFragment;
import com.app.pooligos.fragments.SearchNewFragment;
import com.app.pooligos.fragments.SearchPassengerFragment;
import com.app.pooligos.model.SearchDriverBean;
import com.app.pooligos.model.SearchPassengerBean;
import com.app.pooligos.utils.API;
import com.app.pooligos.utils.AppPrefs;
import com.app.pooligos.utils.Common;
import com.app.pooligos.utils.SpKey;
import com.app.pooligos.utils.ToastUtil;
import com.app.pooligos.views.CustomProgress;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own back and help buttons through onClick, so initViews registers both buttons with
 * this activity as the listener.
 */
public class SearchResultActivity extends AppCompatActivity implements View.OnClickListener {

    private Context ctx, context;
    private ImageView imgBack, ImgHelp;
    /**
     * searchType decides the tab order everywhere in this class: haveRide, compared ignoring case,
     * puts passengers first, and any other value puts drivers first.
     */
    public String searchType = "", passengerData = "", driverData = "", newData = "";
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Search results build up in these lists: the parse methods only append to them, and nothing
     * in this class clears them, so a repeated search adds to earlier results.
     */
    public ArrayList<SearchDriverBean> driverList = new ArrayList<>();
    public ArrayList<SearchPassengerBean> passengerList = new ArrayList<>();
    /**
     * Mixes SearchDriverBean and SearchPassengerBean items, chosen per entry by parseJsonNewData,
     * so any reader must check each item's type.
     */
    public ArrayList<Object> newList = new ArrayList<>();
    Intent intent;
    private JsonObject jsonObject;
    /**
     * Filled from the SpKey.sid extra in onCreate, but the search methods read that extra from the
     * intent again instead of using this field.
     */
    public String sid = "";
    AppPrefs pref;
    LinearLayout parent;
    /**
     * Indexed by tab position, not by role. onCreate swaps entries 0 and 1 in haveRide mode, so
     * index 0 always matches whatever fragment sits in the first tab.
     */
    int[] tabIconUnSelected = {
            R.mipmap.driver,
            R.mipmap.passenger,
            R.mipmap.new_d
    };
    int[] tabIconSelected = {
            R.mipmap.driver_w,
            R.mipmap.passenger_w,
            R.mipmap.new_w
    };
    /**
     * One custom label view per tab, created in setupTabIcons. They are null until then, so
     * updateTabIcon must not run earlier.
     */
    TextView tabText[] = new TextView[3];
    /**
     * onCreate overwrites these defaults with intent extras, which are null for any extra the
     * intent lacks. The search methods send them as "" + value, so a missing extra goes out as the
     * text null.
     */
    private String UID = "", fromlat = "", fromlng = "", tolat = "", tolng = "", rideTime = "", rideDate = "",
            isIntercity = "0", totalPrice = "0";
    /**
     * searchNewRide uses these to stamp each request, in the form yyyy-MM-dd HH:mm:ss, before
     * storing the stamp as LastHit.
     */
    private Date dNow;
    private SimpleDateFormat ft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        // context is reused for preferences, progress dialogs and the connectivity check in the
        // search methods.
        context = this;
        pref = AppPrefs.getInstance(context);
        // Must come before setupViewPager and tabLayout setup, because it looks up the viewPager
        // and tabLayout those steps use.
        initViews();
        dNow = new Date();
        ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        searchType = getIntent().getStringExtra(SpKey.SearchType);
        fromlat = getIntent().getStringExtra(SpKey.SourceLat);
        fromlng = getIntent().getStringExtra(SpKey.SourceLng);
        tolat = getIntent().getStringExtra(SpKey.DestinationLat);
        tolng = getIntent().getStringExtra(SpKey.DestinationLng);
        rideDate = getIntent().getStringExtra(SpKey.RideDate);
        rideTime = getIntent().getStringExtra(SpKey.RideTime);
        sid = getIntent().getStringExtra(SpKey.sid);
        isIntercity = getIntent().getStringExtra(SpKey.isIntercity);
        totalPrice = getIntent().getStringExtra(SpKey.totalPrice);
        if (searchType.equalsIgnoreCase("haveRide")) {
            // Passenger tab comes first here, so swap the first two icons
            int temp;
            temp = tabIconUnSelected[0];
            tabIconUnSelected[0] = tabIconUnSelected[1];
            tabIconUnSelected[1] = temp;

            // The selected-icon array is swapped as well, so updateTabIcon picks the selected and
            // unselected icons of the same tab for each position.
            temp = tabIconSelected[0];
            tabIconSelected[0] = tabIconSelected[1];
            tabIconSelected[1] = temp;
        }
        // The adapter must exist before setupWithViewPager, which creates one tab per adapter
        // page. setupTabIcons then calls getTabAt on those tabs, which would return null if it ran
        // earlier.
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();
        // On each page change this highlights the new tab and asks the adapter's current fragment
        // to redraw its list, but only if that fragment is the type expected at that position.
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Read from setPrimaryItem tracking, so this is whatever fragment the adapter last
                // reported as primary. The instanceof checks below skip the refresh when it is not
                // the type for this position.
                Fragment fr = adapter.getCurrentFragment();

                updateTabIcon(position);
                // Position 1 holds drivers in haveRide mode and passengers otherwise; position 0
                // is the reverse. That is why each branch tests searchType before choosing the
                // fragment type.
                if (position == 1) {
                    if (searchType.equalsIgnoreCase("haveRide")) {
                        if (fr instanceof SearchDriverFragment) {
                            ((SearchDriverFragment) adapter.getCurrentFragment()).updateDataSetChanged();
                        }
                    } else {
                        if (fr instanceof SearchPassengerFragment) {
                            ((SearchPassengerFragment) adapter.getCurrentFragment()).updateDataSetChanged();
                        }
                    }
                } else if (position == 0) {
                    if (searchType.equalsIgnoreCase("haveRide")) {
                        if (fr instanceof SearchPassengerFragment) {
                            ((SearchPassengerFragment) adapter.getCurrentFragment()).updateDataSetChanged();
                        }
                    } else {
                        if (fr instanceof SearchDriverFragment) {
                            ((SearchDriverFragment) adapter.getCurrentFragment()).updateDataSetChanged();
                        }
                    }
                } else if (position == 2) {
                    // The new tab is always at position 2 whatever the search type, so no
                    // searchType test is needed here.
                    if (fr instanceof SearchNewFragment) {
                        ((SearchNewFragment) adapter.getCurrentFragment()).updateDataSetChanged();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Highlights the first tab at start-up, because attaching the listener does not fire
        // onPageSelected for the page already showing.
        updateTabIcon(0);
    }

    /**
     * Parses a JSON array text into newList. An entry that has a noOfSeats key becomes a
     * SearchDriverBean, with seat and price fields; any other entry becomes a SearchPassengerBean.
     * For example, an entry with noOfSeats "3" becomes a driver bean, and one without it becomes a
     * passenger bean.
     */
    private void parseJsonNewData( String newData) {
        try {
            JSONArray resultArray = new JSONArray(newData);
            for (int i=0;i<resultArray.length();i++){
                JSONObject obj = resultArray.getJSONObject(i);
                if(obj.has("noOfSeats"))
                newList.add(new SearchDriverBean(obj.getString("rideId"),
                                obj.getString("userId"),
                        obj.getString("userName"),
                                obj.getString("gender"),
                                obj.getString("userAge"),
                                obj.getString("profileImage"),
                                obj.getString("sourceDistance"),
                                obj.getString("destinationDistance"),
                                obj.getString("sourceLatitude"),
                                obj.getString("sourceLongitude"),
                                obj.getString("destinationLatitude"),
                                obj.getString("destinationLongitude"),
                                obj.getString("noOfSeats"),
                                obj.getString("pendingSeats"),
                                obj.getString("total_price"),
                                obj.getInt("distance"),
                                obj.getInt("rating"),
                                obj.getInt("isAlready"),
                                obj.getString("source"),
                                obj.getString("destination"),
                                obj.getString("isPragnant"),
                                obj.getString("isLuggage"),
                                obj.getString("isShoulderBag"),
                                obj.getString("isTrolleyBag"),
                                obj.getString("isSuitcase"),
                                obj.getString("isHandBag"),
                                obj.getString("isHandicap")));
                else newList.add(new SearchPassengerBean(obj.getString("rideId"),
                        obj.getString("userId"),
                        obj.getString("userName"),
                        obj.getString("gender"),
                        obj.getString("userAge"),
                        obj.getString("profileImage"),
                        obj.getString("sourceDistance"),
                        obj.getString("destinationDistance"),
                        obj.getString("sourceLatitude"),
                        obj.getString("sourceLongitude"),
                        obj.getString("destinationLatitude"),
                        obj.getString("destinationLongitude"),
                        obj.getInt("distance"),
                        obj.getInt("rating"),
                        obj.getInt("isAlready"),
                        obj.getString("source"),
                        obj.getString("destination"),
                        obj.getString("isPragnant"),
                        obj.getString("isLuggage"),
                        obj.getString("isShoulderBag"),
                        obj.getString("isTrolleyBag"),
                        obj.getString("isSuitcase"),
                        obj.getString("isHandBag"),
                        obj.getString("isHandicap")));
            }
            // Only refreshes when the new tab is the current fragment. Other fragments see the
            // updated list when onPageSelected refreshes them.
            if (adapter.getCurrentFragment() instanceof SearchNewFragment) {
                ((SearchNewFragment) adapter.getCurrentFragment()).updateDataSetChanged();
            }
        } catch (JSONException e) {
            // A missing key or wrong type in any entry throws here: the loop stops, entries
            // already added stay in newList, and the refresh above is skipped.
            e.printStackTrace();
        }
    }

    /**
     * Turns each element of the JSON array text into a SearchDriverBean appended to driverList.
     * Every listed key is required, and distance, rating and isAlready must be integers.
     */
    private void parseJsonDriverData(String driverData) {
        try {
            JSONArray resultArray = new JSONArray(driverData);
            for (int i=0;i<resultArray.length();i++){
                JSONObject obj = resultArray.getJSONObject(i);
                driverList.add(new SearchDriverBean(obj.getString("rideId"),
                        obj.getString("userId"),
                        obj.getString("userName"),
                        obj.getString("gender"),
                        obj.getString("userAge"),
                        obj.getString("profileImage"),
                        obj.getString("sourceDistance"),
                        obj.getString("destinationDistance"),
                        obj.getString("sourceLatitude"),
                        obj.getString("sourceLongitude"),
                        obj.getString("destinationLatitude"),
                        obj.getString("destinationLongitude"),
                        obj.getString("noOfSeats"),
                        obj.getString("pendingSeats"),
                        obj.getString("total_price"),
                        obj.getInt("distance"),
                        obj.getInt("rating"),
                        obj.getInt("isAlready"),
                        obj.getString("source"),
                        obj.getString("destination"),
                        obj.getString("isPragnant"),
                        obj.getString("isLuggage"),
                        obj.getString("isShoulderBag"),
                        obj.getString("isTrolleyBag"),
                        obj.getString("isSuitcase"),
                        obj.getString("isHandBag"),
                        obj.getString("isHandicap")));
            }
            // Logs the running total, which includes results from earlier calls because driverList
            // is never cleared here.
            Log.e("driver lst size", ""+driverList.size());
            if (adapter.getCurrentFragment() instanceof SearchDriverFragment) {
                ((SearchDriverFragment) adapter.getCurrentFragment()).updateDataSetChanged();
            }
        } catch (JSONException e) {
            // On a malformed entry, parsing stops partway, earlier entries remain in driverList,
            // and no refresh is requested.
            e.printStackTrace();
        }
    }

    /**
     * Same as parseJsonDriverData but builds SearchPassengerBean items without the seat and price
     * fields, appending them to passengerList.
     */
    private void parseJsonPassengerData(String passengerData) {
        try {
            JSONArray resultArray = new JSONArray(passengerData);
            for (int i=0;i<resultArray.length();i++){
                JSONObject obj = resultArray.getJSONObject(i);
                passengerList.add(new SearchPassengerBean(obj.getString("rideId"),
                        obj.getString("userId"),
                        obj.getString("userName"),
                        obj.getString("gender"),
                        obj.getString("userAge"),
                        obj.getString("profileImage"),
                        obj.getString("sourceDistance"),
                        obj.getString("destinationDistance"),
                        obj.getString("sourceLatitude"),
                        obj.getString("sourceLongitude"),
                        obj.getString("destinationLatitude"),
                        obj.getString("destinationLongitude"),
                        obj.getInt("distance"),
                        obj.getInt("rating"),
                        obj.getInt("isAlready"),
                        obj.getString("source"),
                        obj.getString("destination"),
                        obj.getString("isPragnant"),
                        obj.getString("isLuggage"),
                        obj.getString("isShoulderBag"),
                        obj.getString("isTrolleyBag"),
                        obj.getString("isSuitcase"),
                        obj.getString("isHandBag"),
                        obj.getString("isHandicap")));
            }
            if (adapter.getCurrentFragment() instanceof SearchPassengerFragment) {
                ((SearchPassengerFragment) adapter.getCurrentFragment()).updateDataSetChanged();
            }
        } catch (JSONException e) {
            // On a malformed entry, parsing stops partway, earlier entries remain in
            // passengerList, and no refresh is requested.
            e.printStackTrace();
        }
    }

    /**
     * Loops over all three tabs: the tab at position gets its selected icon and white text, and
     * the rest get unselected icons and the hint colour. For example, position 2 lights only the
     * new tab.
     */
    private void updateTabIcon(int position) {
        for (int i = 0; i < 3; i++) {
            if (i == position) {
                tabText[i].setCompoundDrawablesWithIntrinsicBounds(tabIconSelected[i], 0, 0, 0);
                tabText[i].setTextColor(Color.WHITE);
            } else {
                tabText[i].setCompoundDrawablesWithIntrinsicBounds(tabIconUnSelected[i], 0, 0, 0);
                tabText[i].setTextColor(ContextCompat.getColor(this, R.color.colorHint));
            }
        }
    }

    /**
     * Replaces each tab's default view with an inflated TextView that carries the label and
     * unselected icon. The label order follows searchType in the same way the fragment order does
     * in setupViewPager.
     */
    private void setupTabIcons() {

        if (searchType.equalsIgnoreCase("haveRide")) {

            // Inflated with no parent, because TabLayout attaches the view itself when it is set
            // as the custom view.
            tabText[0] = (TextView) LayoutInflater.from(this).inflate(R.layout.textview_layout_tab, null);
            tabText[0].setText("Passenger");
            tabText[0].setCompoundDrawablesWithIntrinsicBounds(tabIconUnSelected[0], 0, 0, 0);
            tabLayout.getTabAt(0).setCustomView(tabText[0]);
            tabText[0].setCompoundDrawablePadding(1);

            tabText[1] = (TextView) LayoutInflater.from(this).inflate(R.layout.textview_layout_tab, null);
            tabText[1].setText("Driver");
            tabText[1].setCompoundDrawablesWithIntrinsicBounds(tabIconUnSelected[1], 0, 0, 0);
            tabLayout.getTabAt(1).setCustomView(tabText[1]);
        } else {
            tabText[0] = (TextView) LayoutInflater.from(this).inflate(R.layout.textview_layout_tab, null);
            tabText[0].setText("Driver");
            tabText[0].setCompoundDrawablesWithIntrinsicBounds(tabIconUnSelected[0], 0, 0, 0);
            tabLayout.getTabAt(0).setCustomView(tabText[0]);
            tabText[0].setCompoundDrawablePadding(1);

            tabText[1] = (TextView) LayoutInflater.from(this).inflate(R.layout.textview_layout_tab, null);
            tabText[1].setText("Passenger");
            tabText[1].setCompoundDrawablesWithIntrinsicBounds(tabIconUnSelected[1], 0, 0, 0);
            tabLayout.getTabAt(1).setCustomView(tabText[1]);
        }

        // The new tab is built the same way in both modes. It gets a drawable padding of 10, while
        // the first tab gets 1 and the second keeps the layout default.
        tabText[2] = (TextView) LayoutInflater.from(this).inflate(R.layout.textview_layout_tab, null);
        tabText[2].setText("New");
        tabText[2].setCompoundDrawablesWithIntrinsicBounds(tabIconUnSelected[2], 0, 0, 0);
        tabText[2].setCompoundDrawablePadding(10);
        tabLayout.getTabAt(2).setCustomView(tabText[2]);
    }

    /**
     * Binds the header buttons, tab strip and pager. The parent layout is also the anchor for the
     * error snackbars the search callbacks show.
     */
    private void initViews() {
        ImgHelp = (ImageView) findViewById(R.id.imgHelp);
        parent = (LinearLayout) findViewById(R.id.parent);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);
        imgBack.setOnClickListener(this);
        ImgHelp.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by view id: the back button closes this screen, and the help button
        // opens the Webview screen with a type extra.
        if (v.getId() == imgBack.getId()) {
            finish();
        } else if (v.getId() == ImgHelp.getId()) {
            Intent helpIntent = new Intent(this, Webview.class);
            helpIntent.putExtra("type", "6");
            startActivity(helpIntent);
        }
    }

    /**
     * Adds three fragments in tab order, with passenger first in haveRide mode and driver first
     * otherwise, and new always last. Titles are empty because setupTabIcons supplies the visible
     * labels.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        if (searchType.equalsIgnoreCase("haveRide")) {
            adapter.addFragment(new SearchPassengerFragment(), "");
            adapter.addFragment(new SearchDriverFragment(), "");
        } else {
            adapter.addFragment(new SearchDriverFragment(), "");
            adapter.addFragment(new SearchPassengerFragment(), "");
        }
        adapter.addFragment(new SearchNewFragment(), "");
        viewPager.setAdapter(adapter);
        // A limit of 3 is more than the two neighbours any page can have among three, so all
        // fragments stay alive and keep their state while the user swipes.
        viewPager.setOffscreenPageLimit(3);
    }

    /**
     * Posts the search parameters to the haveRideSearch endpoint. A successful response is parsed
     * into passengerList, which fits haveRide mode, where the passenger tab is first.
     */
    public void searchHaveRide() {

        CustomProgress progress = new CustomProgress(context);
        JsonObject searchObj = new JsonObject();
        // The user id comes from stored preferences, not from the intent, and defaults to an empty
        // string.
        searchObj.addProperty("userId", "" + pref.getData(SpKey.UID, ""));
        searchObj.addProperty("sourceLatitude", "" + fromlat);
        searchObj.addProperty("sourceLongitude", "" + fromlng);
        searchObj.addProperty("destinationLatitude", "" + tolat);
        searchObj.addProperty("destinationLongitude", "" + tolng);
        searchObj.addProperty("rideTime", "" + rideTime);
        searchObj.addProperty("rideDate", "" + rideDate);
        searchObj.addProperty("isIntercity", "" + isIntercity);
        // The preference flags are read straight from the intent on each call. For example, if the
        // GenderPreference extra is absent, "" + null sends the text null.
        searchObj.addProperty("genderPrefrence", "" + getIntent().getStringExtra(SpKey.GenderPreference));
        searchObj.addProperty("isPragnant", "" + getIntent().getStringExtra(SpKey.isPragnent));
        searchObj.addProperty("isShoulderBag", "" + getIntent().getStringExtra(SpKey.isShoulderBag));
        searchObj.addProperty("isTrolleyBag", "" + getIntent().getStringExtra(SpKey.isTrolleyBag));
        searchObj.addProperty("isSuitcase", "" + getIntent().getStringExtra(SpKey.isSuitcase));
        searchObj.addProperty("isHandBag", "" + getIntent().getStringExtra(SpKey.isHandBag));
        // The seat count is always sent as 1.
        searchObj.addProperty("noOfSeats", "1");
        searchObj.addProperty("rideType", "" + searchType);
        searchObj.addProperty("rideId", "" + getIntent().getStringExtra(SpKey.sid));

        // When offline the method returns without a progress dialog, request or message, so the
        // list simply stays as it was.
        if (Common.isConnected(context)) {
            progress.showProgress();
            AppPrefs.setStrictHostnameVerifier(context);
            Ion.with(this)
                    .load(API.haveRideSearch.trim())
                    .setTimeout(120 * 1000)
                    .setJsonObjectBody(searchObj)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String jsonString) {
                            Log.d("calllll", "callllll");
                            // Hidden before any branching, so the dialog closes on success,
                            // failure and an empty body alike.
                            progress.hideProgress();

                            if (e == null) {
                                // A null or empty body with no exception does nothing further: no
                                // parse, no refresh and no message.
                                if (jsonString != null && !jsonString.isEmpty()) {
                                    Log.e("passenger search data", "" + jsonString);
                                    try {
                                        JSONObject resultObj = new JSONObject(jsonString);
                                        boolean isSuccess = resultObj.getBoolean("isSuccess");
                                        if (isSuccess) {
                                            parseJsonPassengerData(resultObj.getString("Result"));
                                        }
                                        else {
                                            // When the server reports failure, the passenger
                                            // fragment is still asked to redraw if it is current,
                                            // so it can show its existing or empty list.
                                            if (adapter.getCurrentFragment() instanceof SearchPassengerFragment) {
                                                ((SearchPassengerFragment) adapter.getCurrentFragment()).updateDataSetChanged();
                                            }
                                        }
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                        // Malformed JSON or a missing isSuccess or Result key is
                                        // reported the same way as a transport failure.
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
    }

    /**
     * Posts the search to newRideSearch together with the time of the last successful call. The
     * server's result feeds parseJsonNewData, which fills the mixed new tab list.
     */
    public void searchNewRide() {

        // The stamp is taken when the request is built, not when it completes, so anything that
        // changes on the server during the request falls after the next dateTime sent.
        dNow = new Date();
        String timeStamp = "" + ft.format(dNow);
        CustomProgress progress = new CustomProgress(context);
        JsonObject searchObj = new JsonObject();
        searchObj.addProperty("userId", "" + pref.getData(SpKey.UID, ""));
        // Sends the LastHit value stored by the previous successful call, or an empty string on
        // the first call.
        searchObj.addProperty("dateTime", ""+pref.getData("LastHit",""));
        searchObj.addProperty("sourceLatitude", "" + fromlat);
        searchObj.addProperty("sourceLongitude", "" + fromlng);
        searchObj.addProperty("destinationLatitude", "" + tolat);
        searchObj.addProperty("destinationLongitude", "" + tolng);
        searchObj.addProperty("rideTime", "" + rideTime);
        searchObj.addProperty("rideDate", "" + rideDate);
        searchObj.addProperty("isIntercity", "" + isIntercity);
        searchObj.addProperty("genderPrefrence", "" + getIntent().getStringExtra(SpKey.GenderPreference));
        searchObj.addProperty("isPragnant", "" + getIntent().getStringExtra(SpKey.isPragnent));
        searchObj.addProperty("isShoulderBag", "" + getIntent().getStringExtra(SpKey.isShoulderBag));
        searchObj.addProperty("isTrolleyBag", "" + getIntent().getStringExtra(SpKey.isTrolleyBag));
        searchObj.addProperty("isSuitcase", "" + getIntent().getStringExtra(SpKey.isSuitcase));
        searchObj.addProperty("isHandBag", "" + getIntent().getStringExtra(SpKey.isHandBag));
        searchObj.addProperty("noOfSeats", "1");
        searchObj.addProperty("rideType", "" + searchType);
        searchObj.addProperty("rideId", "" + getIntent().getStringExtra(SpKey.sid));
        if (Common.isConnected(context)) {
            progress.showProgress();
            AppPrefs.setStrictHostnameVerifier(context);
            Ion.with(this)
                    .load(API.newRideSearch.trim())
                    .setTimeout(120 * 1000)
                    .setJsonObjectBody(searchObj)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String jsonString) {
                            Log.d("calllll", "callllll");
                            progress.hideProgress();
                            if (e == null) {
                                // Stored whenever the request itself succeeds, even if the body is
                                // empty or fails to parse, so the next call asks only for changes
                                // after this request's stamp.
                                pref.putData("LastHit", ""+ timeStamp);
                                if (jsonString != null && !jsonString.isEmpty()) {
                                    Log.e("new ride data", "" + jsonString);
                                    try {
                                        JSONObject resultObj = new JSONObject(jsonString);
                                        boolean isSuccess = resultObj.getBoolean("isSuccess");
                                        // Unlike the other two searches, a false isSuccess
                                        // triggers no refresh of the new tab.
                                        if (isSuccess) {
                                            parseJsonNewData(resultObj.getString("Result"));
                                        }
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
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
    }

    /**
     * Posts the search parameters to needRideSearch and parses a successful Result into
     * driverList, the list shown first when searchType is not haveRide.
     */
    public void searchNeedRide() {

        CustomProgress progress = new CustomProgress(context);
        JsonObject searchObj = new JsonObject();
        searchObj.addProperty("userId", "" + pref.getData(SpKey.UID, ""));
        searchObj.addProperty("sourceLatitude", "" + fromlat);
        searchObj.addProperty("sourceLongitude", "" + fromlng);
        searchObj.addProperty("destinationLatitude", "" + tolat);
        searchObj.addProperty("destinationLongitude", "" + tolng);
        searchObj.addProperty("rideTime", "" + rideTime);
        searchObj.addProperty("rideDate", "" + rideDate);
        searchObj.addProperty("isIntercity", "" + isIntercity);
        searchObj.addProperty("genderPrefrence", "" + getIntent().getStringExtra(SpKey.GenderPreference));
        searchObj.addProperty("isPragnant", "" + getIntent().getStringExtra(SpKey.isPragnent));
        searchObj.addProperty("isShoulderBag", "" + getIntent().getStringExtra(SpKey.isShoulderBag));
        searchObj.addProperty("isTrolleyBag", "" + getIntent().getStringExtra(SpKey.isTrolleyBag));
        searchObj.addProperty("isSuitcase", "" + getIntent().getStringExtra(SpKey.isSuitcase));
        searchObj.addProperty("isHandBag", "" + getIntent().getStringExtra(SpKey.isHandBag));
        searchObj.addProperty("noOfSeats", "1");
        searchObj.addProperty("rideType", "" + searchType);
        searchObj.addProperty("rideId", "" + getIntent().getStringExtra(SpKey.sid));
        if (Common.isConnected(context)) {
            progress.showProgress();
            AppPrefs.setStrictHostnameVerifier(context);
            Ion.with(this)
                    .load(API.needRideSearch.trim())
                    .setTimeout(120 * 1000)
                    .setJsonObjectBody(searchObj)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String jsonString) {
                            Log.d("calllll", "callllll");
                            progress.hideProgress();

                            if (e == null) {
                                if (jsonString != null && !jsonString.isEmpty()) {
                                    Log.e("driver search data", "" + jsonString);
                                    try {
                                        JSONObject resultObj = new JSONObject(jsonString);
                                        boolean isSuccess = resultObj.getBoolean("isSuccess");
                                        if (isSuccess) {
                                            parseJsonDriverData(resultObj.getString("Result"));
                                        }
                                        else {
                                            // On a reported failure, the driver fragment redraws
                                            // if it is current, so it shows whatever driverList
                                            // already holds.
                                            if (adapter.getCurrentFragment() instanceof SearchDriverFragment) {
                                                ((SearchDriverFragment) adapter.getCurrentFragment()).updateDataSetChanged();
                                            }
                                        }
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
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
    }

    /**
     * Serves fragment instances created up front in setupViewPager and records which page the
     * pager last made primary, so the activity can reach the visible fragment.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * addFragment keeps the fragment and title lists the same length, so a position is valid
         * for both lists.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        /**
         * Null until the pager first calls setPrimaryItem. Callers use instanceof, which is false
         * for null, before casting.
         */
        private Fragment mCurrentFragment;

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        public Fragment getCurrentFragment() {
            return mCurrentFragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (getCurrentFragment() != object) {
                mCurrentFragment = ((Fragment) object);
            }
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in setupViewPager instead of a new one, so the activity
            // and the pager refer to the same fragment objects.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Forwards a result to the current fragment only when the request code matches that fragment's
     * type: 12 for driver, 13 for passenger and 14 for new. Any other pairing is only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment cfrg = adapter.getCurrentFragment();

        if (requestCode == 12 && cfrg instanceof SearchDriverFragment) {
            ((SearchDriverFragment) cfrg).onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 13 && cfrg instanceof SearchPassengerFragment) {
            ((SearchPassengerFragment) cfrg).onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 14 && cfrg instanceof SearchNewFragment) {
            ((SearchNewFragment) cfrg).onActivityResult(requestCode, resultCode, data);
        } else {
            // Logs the class of the fragment that was current when the result came back without a
            // matching type.
            Log.e("Something wrong", "" + cfrg.getClass().getSimpleName());
        }
    }
}
