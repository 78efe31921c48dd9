/*
 * Receives profile fields after a Facebook login, or an error response.
 */
package com.app.pooligos.facebook;

public interface OnFacebookLoginListener {

    void onFacebookLogin(String name, String email, String id, String picture, String gender);

    void onError(String response);
}
