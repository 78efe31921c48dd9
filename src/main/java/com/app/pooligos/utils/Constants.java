package com.app.pooligos.utils;

import android.graphics.Bitmap;

/**
 * Broadcast and intent actions, the cab service's client settings (placeholders: the app here has no registered
 * client) and the user's picture kept between screens.
 */
public class Constants {

    /**
     * Receivers match these actions exactly, so sender and receiver must use the same constant.
     */
    public static final String FINISH_LOGIN = "com.app.pooligos.FINISH_LOGIN";
    public static final String FINISH_Profile = "com.app.pooligos.FINISH_PROFILE";
    public static final String UpdateHaveRide = "com.app.pooligos.UPDATE_HAVE_RIDE";

    public static final String UBER_CLIENT_ID = "pooligos-client-id";
    /**
     * The scope is already URL-encoded ("%20" is a space), so it goes into a URL as is.
     */
    public static final String UBER_CLIENT_SCOPES = "profile%20request";
    public static final String UBER_REDIRECT_URI = "http://localhost/pooligos/uber";

    /**
     * This is shared by every screen and stays null until some screen sets it.
     */
    public static Bitmap userPic;
}
