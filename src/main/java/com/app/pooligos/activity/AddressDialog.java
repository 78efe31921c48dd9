/*
 * Builds a dialog with the myDialogTheme style and the popup_dob layout, and keeps the creating
 * context. setViews runs inside the constructor after setContentView, so any view lookups it
 * performs can rely on the layout already being set, before a caller can show the dialog.
 */
package com.app.pooligos.activity;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pooligos.R;
import com.google.gson.JsonObject;

public class AddressDialog extends AppCompatDialog {

    Context context;
    private LayoutInflater inflater;

    private TextView btnSave,txtHeader;
    private RelativeLayout btnCross;

    boolean isNew = false;

    private EditText et_name,et_address,et_city,et_pincode,et_state,et_country,et_phone;

    private JsonObject jsonObject;

    LinearLayout parent;

    public AddressDialog(Context context) {
        super(context, R.style.myDialogTheme);
        setContentView(R.layout.popup_dob);
        this.context=context;
        setViews();
    }

    private void setViews(){
    }



}
