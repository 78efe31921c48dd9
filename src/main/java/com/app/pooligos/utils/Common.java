/*
 * Static helpers shared across screens: a network check that toasts on failure, plain toasts, a
 * single progress dialog, hiding the soft keyboard and title casing. The progress dialog lives in
 * a static field, so showProgress and hideProgress pair up across screens, and hideProgress
 * ignores its context argument.
 */
package com.app.pooligos.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.app.pooligos.views.CustomProgress;

public class Common {

    private static CustomProgress progress;

    /**
     * Tells whether a network is connected, and says so to the user when none is.
     */
    public static boolean isConnected(Context context) {
        if (isInternetOn(context)) {
            return true;
        }
        showToast(context, "No Internet Available");
        return false;
    }

    public static boolean isInternetOn(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, and that counts as
        // not connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * One progress dialog at a time: a new one replaces the one still showing.
     */
    public static void showProgress(Context context) {
        // Dismissing the old dialog first keeps it from staying on screen with no reference left
        // to close it.
        hideProgress(context);
        progress = new CustomProgress(context);
        progress.showProgress();
    }

    public static void hideProgress(Context context) {
        if (progress != null) {
            progress.hideProgress();
            // Clearing the field makes a second hideProgress call a no-op.
            progress = null;
        }
    }

    public static void hideSoftKeyBoard(Activity activity) {
        View view = activity.getCurrentFocus();
        // The window token comes from the focused view, so when nothing has focus nothing is
        // hidden.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Upper-cases the first letter of each space-separated word and lower-cases the rest.
     */
    public static String toTitleCase(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        boolean wordStart = true;
        for (char c : text.toCharArray()) {
            builder.append(wordStart ? Character.toUpperCase(c) : Character.toLowerCase(c));
            // Any whitespace starts a new word, not only spaces: "hELLO\tbIG  dAY" becomes
            // "Hello\tBig  Day", and an empty string returns empty.
            wordStart = Character.isWhitespace(c);
        }
        return builder.toString();
    }
}
