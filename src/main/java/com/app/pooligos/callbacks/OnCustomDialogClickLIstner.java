/*
 * Dialog button callbacks; both pass along the text the user entered.
 */
package com.app.pooligos.callbacks;

public interface OnCustomDialogClickLIstner {

    void onPositiveButtonClick(String input);

    void onNegativeButtonClick(String input);
}
