/*
 * Callbacks for the soft keyboard appearing and disappearing.
 */
package com.app.pooligos.callbacks;

public interface KeyboardVisibilityListener {
    void onKeyboardShow();

    void onKeyBoardHide();
}
