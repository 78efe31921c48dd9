/*
 * Inflates custom_alert_dialog in the constructor, so the message and button titles can be set
 * right after construction. Clicks on both buttons go through one onClick, which passes back the
 * tag given at construction. A listener must be set before the user can click, since onClick calls
 * it directly.
 */
package com.app.pooligos.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.app.pooligos.R;
import com.app.pooligos.callbacks.OnCustomDialogClickLIstner;

/**
 * A message with a positive and a negative button. Each button reports the dialog's tag to the listener, which
 * decides what to do and dismisses the dialog.
 */
public class CustomAlertDialog extends Dialog implements View.OnClickListener {

    private String tag;
    private TextView txtMessage;
    private Button btnPositive, btnNegative;
    private OnCustomDialogClickLIstner listener;

    public CustomAlertDialog(Context context, int theme, String tag) {
        super(context, theme);
        this.tag = tag;
        // Android throws if a window feature is requested after setContentView; this call removes
        // the title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_alert_dialog);
        txtMessage = (TextView) findViewById(R.id.txtDialogMessage);
        btnPositive = (Button) findViewById(R.id.btnDialogPositive);
        btnNegative = (Button) findViewById(R.id.btnDialogNegative);
        btnPositive.setOnClickListener(this);
        btnNegative.setOnClickListener(this);
    }

    public void setMessage(String message) {
        txtMessage.setText(message);
    }

    public void setPositiveTitle(String title) {
        btnPositive.setText(title);
    }

    public void setNegativeTitle(String title) {
        btnNegative.setText(title);
    }

    public void setOnCustomDialogClickListener(OnCustomDialogClickLIstner listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The two buttons are told apart by view id; a click on any other view does nothing.
        if (v.getId() == R.id.btnDialogPositive) {
            listener.onPositiveButtonClick(tag);
        } else if (v.getId() == R.id.btnDialogNegative) {
            listener.onNegativeButtonClick(tag);
        }
    }
}
