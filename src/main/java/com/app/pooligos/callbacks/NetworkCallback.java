package com.app.pooligos.callbacks;

public interface NetworkCallback {

    //Tag will be applied to identify Webservice
    void onNetworkSuccess(String response, String tag);

    void onNetworkTimeOut(String message, String tag);

}
