package com.app.pooligos;


import com.app.pooligos.utils.AppPrefs;
import com.app.pooligos.utils.SpKey;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Test input made through the stub server's own endpoints (the calls the app makes), and a logged-in app state. */
public final class TestUsers {

    private TestUsers() {
    }

    /** POSTs {key: value, ...} to the backend endpoint, as the app does, and returns the reply. */
    public static JsonObject call(String endpoint, String... keysAndValues) {
        TestServers.start();
        JsonObject body = new JsonObject();
        // Keys and values alternate. An odd count throws ArrayIndexOutOfBoundsException, and a
        // null value becomes JSON null.
        for (int i = 0; i < keysAndValues.length; i += 2) body.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        try {
            // Writing a body makes HttpURLConnection send a POST.
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("pooligos.baseUrl") + endpoint).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // A status of 400 or more makes getInputStream throw, which is rethrown with the
            // endpoint name.
            return new JsonParser().parse(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException(endpoint, e);
        }
    }

    private static String result(JsonObject reply, String key) {
        // A failed call throws with the whole reply. A missing key throws NullPointerException.
        if (!reply.get("isSuccess").getAsBoolean()) throw new IllegalStateException(reply.toString());
        return reply.getAsJsonObject("Result").get(key).getAsString();
    }

    /** A 1x1 PNG, a stored profile picture. */
    public static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    /** A complete, verified account (profile and emergency contact); returns its userId. Gender "0" F, "1" M. */
    public static String newUser(String email, String password, String firstName, String gender) {
        // Signup comes first because every later call needs its userId.
        String uid = result(call("Signup", "loginType", "0", "deviceType", "0", "email", email, "password", password), "userId");
        result(call("CreateProfile", "userId", uid, "email", email, "firstName", firstName, "lastName", "Test",
                "gender", gender, "dob", "1990-01-01", "city", "Pune", "nationality", "Indian"), "email");
        call("CreateProfileSecond", "userId", uid, "name", "Contact", "email", "contact@example.com", "mobile", "9000000000");
        // Verification comes last, with the OTP the stub server generated for this email.
        result(call("VarifyOTP", "userId", uid, "otp", TestServers.server().otpFor(email)), "userId");
        return uid;
    }

    /** Adds a 4-seat car (3 seats to offer); returns its vehicleId. */
    public static String addVehicle(String uid) {
        // The plate ends with the uid, so cars of different users never share a number. A second
        // car for the same user repeats it.
        return result(call("AddVehicle", "userId", uid, "vehicleType", "4", "fuelType", "Petrol", "make", "Swift",
                "color", "White", "number", "MH12" + uid), "vehicleId");
    }

    /** Stores a have-ride (vehicleId given) or need-ride (vehicleId null); returns its rideId. */
    public static String ride(String uid, String vehicleId, double srcLat, double srcLng, double dstLat, double dstLng,
                              String date, String time) {
        // A need-ride sends an empty vehicleId. Coordinates go as Java's double text: 18.52 gives
        // "18.52", but 0.0001 gives "1.0E-4".
        return result(call(vehicleId == null ? "needRideForm" : "haveRideForm", "userId", uid,
                "vehicleId", vehicleId == null ? "" : vehicleId, "source", "From", "sourceLatitude", "" + srcLat,
                "sourceLongitude", "" + srcLng, "destination", "To", "destinationLatitude", "" + dstLat,
                "destinationLongitude", "" + dstLng, "rideDate", date, "rideTime", time, "genderPrefrence", "3"), "rideId");
    }

    /** The passenger's need-ride joins the driver's have-ride: asked, then accepted by the driver and every member. */
    public static void joinPool(String driverUid, String haveRideId, String passengerUid, String needRideId) {
        String requestId = result(call("poolAction", "fromId", passengerUid, "toId", driverUid, "action", "1",
                "fromType", "passenger", "toType", "driver", "noOfSeats", "1", "rideId", haveRideId, "needRideId", "",
                "poolMemberNeedRideId", needRideId, "poolMemberHaveRideId", "", "memberId", passengerUid,
                "ownerId", driverUid), "poolRequestId");
        // The first reply is the driver's, with isMember "0". Each later round answers as a member
        // ("1") until the reply shows allAccepted other than "0".
        String isMember = "0";
        JsonObject reply;
        do {
            reply = call("poolReply", "action", "4", "poolRequestId", requestId, "fromId", passengerUid, "toId", driverUid,
                    "requestType", "1", "actionBy", "to", "isMember", isMember, "membersDecisionId", "");
            if (!reply.get("isSuccess").getAsBoolean()) throw new IllegalStateException(reply.toString());
            isMember = "1";
        } while (reply.getAsJsonArray("Result").get(0).getAsJsonObject().get("allAccepted").getAsString().equals("0"));
    }

    /** The app's state after this user logged in (what LoginActivity stores). */
    public static void logIn(String uid, String email, String firstName, String gender) {
        // This is the same instance the app gets, so the values are readable at once in this
        // process.
        AppPrefs pref = AppPrefs.getInstance(RuntimeEnvironment.getApplication());
        pref.putData(SpKey.isLogged, true);
        pref.putData(SpKey.UID, uid);
        pref.putData(SpKey.EMAIL, email);
        pref.putData(SpKey.FIRST_NAME, firstName);
        pref.putData(SpKey.LastName, "Test");
        // Gender is stored as a string, "0" or "1", so read it with the string getData.
        pref.putData(SpKey.Gender, gender);
    }
}
