/*
 * Success and failure callbacks for web requests, each carrying the response text and a request
 * tag.
 */
package com.app.pooligos.callbacks;

public interface MotWebServiceCallback {

    void onWebServiceSuccess(String response, String tag);

    void onWebServiceFailed(String response, String tag);

}
