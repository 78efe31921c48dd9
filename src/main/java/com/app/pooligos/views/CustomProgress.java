/*
 * Wraps one ProgressDialog. showProgress(String) changes the message for later shows too, and
 * hideProgress dismisses only a showing dialog, so repeated calls are harmless.
 */
package com.app.pooligos.views;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog that the user cannot dismiss while a request runs.
 */
public class CustomProgress {

    private final ProgressDialog dialog;

    public CustomProgress(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setMessage("Please wait...");
        // Back presses don't close the dialog; only hideProgress does.
        dialog.setCancelable(false);
    }

    public void showProgress() {
        dialog.show();
    }

    public void showProgress(String message) {
        dialog.setMessage(message);
        dialog.show();
    }

    public void hideProgress() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
