/*
 * String constants used both as AppPrefs keys and as Intent extra names. Saved preferences are
 * looked up by these values, so changing one loses data stored under the old value. Every value
 * except HaveRide and NeedRide equals its constant's name.
 */
package com.app.pooligos.utils;

/**
 * Keys of the stored preferences and of the extras that travel between screens. HaveRide and NeedRide are values:
 * the two kinds of search, as the search screen compares them.
 */
public class SpKey {

    /**
     * Each key must be read with the getData overload for the type it was written with; logIn in
     * the tests writes UID and Gender as strings and isLogged as a boolean.
     */
    public static final String UID = "UID";
    public static final String EMAIL = "EMAIL";
    public static final String MOBILE = "MOBILE";
    public static final String FIRST_NAME = "FIRST_NAME";
    public static final String LastName = "LastName";
    public static final String Gender = "Gender";
    public static final String ImageUrl = "ImageUrl";
    public static final String DeviceToken = "DeviceToken";
    public static final String isLogged = "isLogged";
    public static final String isNewAdded = "isNewAdded";

    public static final String PushData = "PushData";
    public static final String SearchType = "SearchType";
    public static final String HaveRide = "haveRide";
    public static final String NeedRide = "needRide";

    public static final String SourceLat = "SourceLat";
    public static final String SourceLng = "SourceLng";
    public static final String DestinationLat = "DestinationLat";
    public static final String DestinationLng = "DestinationLng";
    public static final String RideDate = "RideDate";
    public static final String RideTime = "RideTime";
    public static final String sid = "sid";
    public static final String isIntercity = "isIntercity";
    public static final String totalPrice = "totalPrice";
    public static final String GenderPreference = "GenderPreference";
    public static final String isPragnent = "isPragnent";
    public static final String isLuggage = "isLuggage";
    public static final String isHandBag = "isHandBag";
    public static final String isSuitcase = "isSuitcase";
    public static final String isShoulderBag = "isShoulderBag";
    public static final String isTrolleyBag = "isTrolleyBag";
}
