/*
 * Gathers the server URLs as constants: four hosts read from Java system properties, each with a
 * default, and the endpoint URLs built by appending a fixed name to the base.
 */
package com.app.pooligos.utils;

/**
 * Server URLs. The hosts come from settings (Java system properties), so a run or a test points them at its own
 * servers: pooligos.baseUrl (the backend), pooligos.firebaseUrl (the chat database), pooligos.geocodeUrl (the
 * geocoding host) and pooligos.cabUrl (the cab estimates).
 */
public class API {

    /**
     * Read once, when the class is loaded, so a property set after the class is first used has no
     * effect.
     */
    public static final String BASEURL = System.getProperty("pooligos.baseUrl", "http://127.0.0.1:8080/pooligos/");
    public static final String FIREBASE_CHAT_URL = System.getProperty("pooligos.firebaseUrl", "http://localhost:9400");
    public static final String GEOCODE_URL = System.getProperty("pooligos.geocodeUrl", "http://127.0.0.1:8080");
    public static final String CAB_ESTIMATE_URL = System.getProperty("pooligos.cabUrl", "http://127.0.0.1:8080/cab/estimates/");
    /**
     * The base followed by audio/, under the same backend host.
     */
    public static final String AUDIO_MESSAGE = BASEURL + "audio/";

    /**
     * Each endpoint is the base text with the name appended directly, so the base must end with a
     * slash; with a base ending in /pooligos/, Signup becomes .../pooligos/Signup.
     */
    public static final String Signup = BASEURL + "Signup";
    public static final String Login = BASEURL + "Login";
    public static final String ForgotPassword = BASEURL + "ForgotPassword";
    public static final String ReSendOTP = BASEURL + "ReSendOTP";
    public static final String VarifyOTP = BASEURL + "VarifyOTP";
    public static final String EnterNewPassword = BASEURL + "EnterNewPassword";
    public static final String CreateProfile = BASEURL + "CreateProfile";
    public static final String CreateProfileSecond = BASEURL + "CreateProfileSecond";
    /**
     * The endpoint CarList.getCarData posts to.
     */
    public static final String profileDetails = BASEURL + "profileDetails";
    public static final String AddVehicle = BASEURL + "AddVehicle";
    public static final String deleteVehicle = BASEURL + "deleteVehicle";
    public static final String haveRideForm = BASEURL + "haveRideForm";
    public static final String EditHaveRide = BASEURL + "EditHaveRide";
    public static final String needRideForm = BASEURL + "needRideForm";
    public static final String EditNeedRide = BASEURL + "EditNeedRide";
    public static final String GetHomeData = BASEURL + "GetHomeData";
    public static final String DeleteRide = BASEURL + "DeleteRide";
    public static final String haveRideSearch = BASEURL + "haveRideSearch";
    public static final String needRideSearch = BASEURL + "needRideSearch";
    public static final String newRideSearch = BASEURL + "newRideSearch";
    public static final String statusUpdate = BASEURL + "statusUpdate";
    public static final String poolAction = BASEURL + "poolAction";
    public static final String poolReply = BASEURL + "poolReply";
    public static final String receivedInvitesList = BASEURL + "receivedInvitesList";
    public static final String sendInvitesList = BASEURL + "sendInvitesList";
    public static final String getPoolmembers = BASEURL + "getPoolmembers";
    public static final String Rating = BASEURL + "Rating";
    public static final String GetNotificationList = BASEURL + "GetNotificationList";
    public static final String getNotificationCount = BASEURL + "getNotificationCount";
    /**
     * Like the rest, fixed at class load from the base read above.
     */
    public static final String EmergencyDetailsForward = BASEURL + "EmergencyDetailsForward";
}
