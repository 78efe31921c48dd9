/*
 * Keeps one process-wide wrapper around a private SharedPreferences file, with getData and putData
 * overloads for strings, booleans and ints. The static instance is rebuilt whenever a caller's
 * application context differs from the one it holds. A static helper also sets the host name
 * verifier on Ion's default client.
 */
package com.app.pooligos.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.koushikdutta.ion.Ion;

import org.apache.http.conn.ssl.StrictHostnameVerifier;

/**
 * The app's stored settings, one instance per application.
 */
public class AppPrefs {

    private static final String PREF_NAME = "PooligosPrefs";

    private static AppPrefs appPrefs;

    private final Context context;
    private final SharedPreferences prefs;

    private AppPrefs(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static AppPrefs getInstance(Context context) {
        // Contexts are compared by reference, so only a different application object causes a
        // rebuild, not a different activity.
        if (appPrefs == null || appPrefs.context != context.getApplicationContext()) {
            appPrefs = new AppPrefs(context.getApplicationContext());
        }
        return appPrefs;
    }

    public String getData(String key, String defValue) {
        // Returns defValue when the key is absent; a key saved with another type makes
        // SharedPreferences throw ClassCastException.
        return prefs.getString(key, defValue);
    }

    public boolean getData(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public int getData(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putData(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a following
        // getData already sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    public void putData(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putData(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * Sets Ion's client to check every server's host name against its certificate, strictly, as it does by default.
     */
    public static void setStrictHostnameVerifier(Context context) {
        Ion.getDefault(context).getHttpClient().getSSLSocketMiddleware().setHostnameVerifier(new StrictHostnameVerifier());
    }
}
