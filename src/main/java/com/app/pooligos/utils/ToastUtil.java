/*
 * Shows a short Snackbar, which Snackbar.make anchors to a suitable ancestor of the given view.
 */
package com.app.pooligos.utils;

import android.support.design.widget.Snackbar;
import android.view.View;

public class ToastUtil {

    public static void showShortSnackBar(View parent, String msg) {
        Snackbar.make(parent, msg, Snackbar.LENGTH_SHORT).show();
    }
}
