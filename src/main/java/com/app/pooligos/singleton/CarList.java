/*
 * Keeps one process-wide list of the signed-in user's vehicles, loaded through the profile details
 * endpoint. getInstance both creates the single instance and empties the list when the stored user
 * id no longer matches the id the list was loaded for. getCarData posts the request and, on a
 * successful reply, rebuilds the list, records the user id and calls the registered listener;
 * every failure only shows a toast.
 */
package com.app.pooligos.singleton;

import android.content.Context;
import android.util.Log;

import com.app.pooligos.model.CarBean;
import com.app.pooligos.utils.API;
import com.app.pooligos.utils.AppPrefs;
import com.app.pooligos.utils.Common;
import com.app.pooligos.utils.SpKey;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user's vehicles, loaded from the profile details. The list is kept for the process and belongs to
 * the user it was loaded for; the registered listener hears when a load has refreshed it.
 */
public class CarList {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static CarList instance;
    private Context context;
    private AppPrefs prefs;
    private OnCarAdded listener;
    /**
     * The user the list was last loaded for; only a successful reply in getCarData changes it.
     */
    private String userId = "";
    /**
     * Public and shared, so the listener and any caller get this same list object, not a copy.
     */
    public ArrayList<CarBean> carList = new ArrayList<>();

    public interface OnCarAdded {
        void onCarAddedSucess(ArrayList<CarBean> carArrayList);
    }

    private CarList(Context context) {
        // Keeps the application context so the long-lived singleton does not hold on to the
        // caller's screen context.
        this.context = context.getApplicationContext();
        prefs = AppPrefs.getInstance(this.context);
    }

    public static CarList getInstance(Context context) {
        // Not synchronized; the null check and the creation are not one atomic step.
        if (instance == null) {
            instance = new CarList(context);
        }
        // Runs on every call: if the stored UID has changed since the last load, the old user's
        // vehicles are dropped before the instance is returned.
        if (!instance.userId.equals(instance.prefs.getData(SpKey.UID, ""))) {
            instance.carList.clear();
        }
        return instance;
    }

    public void setOnCarAdded(OnCarAdded listener) {
        // Only one listener is kept; a new call replaces the old one, and a null stops
        // notification.
        this.listener = listener;
    }

    public void getCarData() {
        // Read once, so the user id stored after a successful reply is the one the request was
        // sent for, even if the preference changes meanwhile.
        final String uid = prefs.getData(SpKey.UID, "");
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("userId", "" + uid);
        jsonObject.addProperty("rideId", "");
        // The body asks for vehicle data and leaves rideId empty.
        jsonObject.addProperty("isVehicle", "1");
        if (Common.isInternetOn(context)) {
            // Called before every request, just ahead of the call that uses the context.
            AppPrefs.setStrictHostnameVerifier(context);
            Ion.with(context)
                    .load(API.profileDetails)
                    .setTimeout(60000)
                    .setJsonObjectBody(jsonObject)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String jsonString) {
                            if (e == null) {
                                // A null or empty body is dropped silently: no toast, and neither
                                // the list nor the listener is touched.
                                if (jsonString != null && !jsonString.equals("")) {
                                    Log.e("vehicles=", "" + jsonString);
                                    try {
                                        JSONObject jsObj = new JSONObject(jsonString);
                                        if (jsObj.getBoolean("isSuccess")) {
                                            JSONArray vehicles = jsObj.getJSONObject("Result").getJSONArray("vehicles");
                                            // Cleared only after isSuccess is true, so a rejected
                                            // reply leaves the old list in place; a parse error
                                            // partway through the loop leaves it partly filled and
                                            // userId unchanged.
                                            carList.clear();
                                            for (int i = 0; i < vehicles.length(); i++) {
                                                JSONObject object = vehicles.getJSONObject(i);
                                                // Each vehicle entry needs all six keys; a missing
                                                // one throws JSONException, which ends up as the
                                                // Network Error toast.
                                                carList.add(new CarBean(object.getString("vehicleId"), object.getString("number"), object.getString("vehicleType"),
                                                        object.getString("fuelType"), object.getString("make"), object.getString("color")));
                                            }
                                            // Recorded after the list is filled, so the next
                                            // getInstance keeps this list for the same UID.
                                            userId = uid;
                                            if (listener != null) {
                                                listener.onCarAddedSucess(carList);
                                            }
                                        } else {
                                            // A reply with isSuccess false shows the server's
                                            // message and leaves the list as it was.
                                            Common.showToast(context, "" + jsObj.getString("message"));
                                        }
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                        // Parse failures show the same toast as transport
                                        // failures.
                                        Common.showToast(context, "Network Error");
                                    }
                                }
                            } else {
                                e.printStackTrace();
                                Common.showToast(context, "Network Error");
                            }
                        }
                    });
        } else {
            Common.showToast(context, "No Internet Available");
        }
    }
}
