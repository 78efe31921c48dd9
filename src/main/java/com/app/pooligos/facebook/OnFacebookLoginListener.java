package com.app.pooligos.facebook;

public interface OnFacebookLoginListener {

    void onFacebookLogin(String id, String name, String email, String picture, String birthday);

    void onError(String response);
}
