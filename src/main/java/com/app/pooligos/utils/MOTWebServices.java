/*
 * Starts two independent GET requests, for price and for time estimates, and writes each reply
 * into the caller's MotBean list in place before passing the raw body to the callback. Both
 * requests join an Ion group keyed by this instance, which is what lets cancelAllRequest stop
 * them. Replies arrive in no fixed order. Each reply is matched entry by entry to beans by
 * case-insensitive car name, and a network or JSON error reports "Network Error" with that
 * request's tag.
 */
package com.app.pooligos.utils;

import android.content.Context;
import android.util.Log;

import com.app.pooligos.callbacks.MotWebServiceCallback;
import com.app.pooligos.enums.CabTypeEnum;
import com.app.pooligos.model.MotBean;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the cab price and time estimates for a trip and writes them into the given fare options, matched by the
 * cab's display name. The callback hears once per request, with the tag "price" or "time".
 */
public class MOTWebServices {

    private static final String TAG_PRICE = "price";
    private static final String TAG_TIME = "time";

    private Context context;
    /**
     * The caller owns this list; beans are changed in place, so the caller reads the estimates
     * from its own list after the callbacks.
     */
    private ArrayList<MotBean> motList;
    /**
     * These are inserted into the query string as given, without URL encoding.
     */
    private String sourceLatitude, sourceLongitude, destinationLatitude, destinationLongitude;
    private MotWebServiceCallback callback;

    public MOTWebServices(Context context, ArrayList<MotBean> motList, String sourceLatitude, String sourceLongitude,
                          String destinationLatitude, String destinationLongitude, MotWebServiceCallback callback) {
        this.context = context;
        this.motList = motList;
        this.sourceLatitude = sourceLatitude;
        this.sourceLongitude = sourceLongitude;
        this.destinationLatitude = destinationLatitude;
        this.destinationLongitude = destinationLongitude;
        this.callback = callback;
    }

    public void loadapi() {
        getPriceEstimate();
        getTimeEstimate();
    }

    public void cancelAllRequest() {
        // Cancels only the requests grouped under this instance, leaving other Ion traffic alone.
        Ion.getDefault(context).cancelAll(this);
    }

    private void getPriceEstimate() {
        // The price request needs both ends of the trip; the time request below sends only the
        // start.
        String url = API.CAB_ESTIMATE_URL + "price?start_latitude=" + sourceLatitude + "&start_longitude=" + sourceLongitude
                + "&end_latitude=" + destinationLatitude + "&end_longitude=" + destinationLongitude;
        Ion.with(context)
                .load(url)
                .group(this)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e != null) {
                            e.printStackTrace();
                            callback.onWebServiceFailed("Network Error", TAG_PRICE);
                            return;
                        }
                        Log.e("priceEstimate", "" + result);
                        try {
                            // A body that is not a JSON object, or that has no prices array,
                            // throws JSONException and is reported as a failure.
                            JSONArray prices = new JSONObject(result).getJSONArray("prices");
                            for (int i = 0; i < prices.length(); i++) {
                                JSONObject price = prices.getJSONObject(i);
                                // A missing display_name or other field throws here, so the
                                // failure callback fires even though beans earlier in the array
                                // were already updated.
                                MotBean bean = findBean(price.getString("display_name"));
                                if (bean != null) {
                                    bean.setCabTypeEnum(CabTypeEnum.UBER);
                                    // Stores the server's spelling of the name, since the match
                                    // ignored case.
                                    bean.setLocalDisplayName(price.getString("display_name"));
                                    bean.setEstimatedPrice(price.getString("estimate"));
                                    // getInt truncates a fractional number and throws on a missing
                                    // or null value.
                                    bean.setCost(price.getInt("low_estimate"));
                                }
                            }
                            callback.onWebServiceSuccess(result, TAG_PRICE);
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                            callback.onWebServiceFailed("Network Error", TAG_PRICE);
                        }
                    }
                });
    }

    private void getTimeEstimate() {
        String url = API.CAB_ESTIMATE_URL + "time?start_latitude=" + sourceLatitude + "&start_longitude=" + sourceLongitude;
        Ion.with(context)
                .load(url)
                .group(this)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e != null) {
                            e.printStackTrace();
                            callback.onWebServiceFailed("Network Error", TAG_TIME);
                            return;
                        }
                        Log.e("timeEstimate", "" + result);
                        try {
                            JSONArray times = new JSONObject(result).getJSONArray("times");
                            for (int i = 0; i < times.length(); i++) {
                                JSONObject time = times.getJSONObject(i);
                                MotBean bean = findBean(time.getString("display_name"));
                                if (bean != null) {
                                    bean.setCabTypeEnum(CabTypeEnum.UBER);
                                    bean.setLocalDisplayName(time.getString("display_name"));
                                    // The estimate is in seconds and is rounded up to whole
                                    // minutes: 61 gives (61 + 59) / 60 = 2, so "2 min", and 0
                                    // gives "0 min".
                                    bean.setEstimatedTime((time.getInt("estimate") + 59) / 60 + " min");
                                    // Only cabs listed in the time reply are marked available.
                                    bean.setAvailability(1);
                                }
                            }
                            callback.onWebServiceSuccess(result, TAG_TIME);
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                            callback.onWebServiceFailed("Network Error", TAG_TIME);
                        }
                    }
                });
    }

    private MotBean findBean(String displayName) {
        for (MotBean bean : motList) {
            // The first bean with a matching name wins; an entry with no match gets null and is
            // skipped.
            if (bean.getCarName().equalsIgnoreCase(displayName)) {
                return bean;
            }
        }
        return null;
    }
}
