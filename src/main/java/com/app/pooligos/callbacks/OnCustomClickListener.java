/*
 * Click callback that reports the clicked view together with its list position.
 */
package com.app.pooligos.callbacks;

import android.view.View;

public interface OnCustomClickListener {

    void onClickListener(View view, int position);
}
