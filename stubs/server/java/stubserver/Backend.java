// Stand-in for the app's backend logic: every /pooligos/<name> endpoint of the stub server, over data kept in memory.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

class Backend {

    static final String HAVE = "haveRide", NEED = "needRide";
    static final String[] RIDE_KEYS = {"source", "sourceLatitude", "sourceLongitude", "destination", "destinationLatitude",
            "destinationLongitude", "rideDate", "rideTime", "isPragnant", "isLuggage", "isIntercity", "isShoulderBag",
            "isHandBag", "isTrolleyBag", "isSuitcase", "genderPrefrence"};
    static final String[] FLAGS = {"isPragnant", "isLuggage", "isShoulderBag", "isTrolleyBag", "isSuitcase", "isHandBag"};

    static class User {
        String id, email = "", mobile = "", fbId = "", gId = "", password = "", deviceToken = "", otp = "";
        String firstName = "", lastName = "", gender = "", dob = "", nationality = "", isHandicap = "0", handicapType = "",
                address = "", organization = "", city = "", state = "", pinCode = "", occupation = "", workPlace = "",
                profileImage = "", notification = "1";
        boolean created, verified, resetRequested, mayResetPassword;
        String emName = "", emEmail = "", emMobile = "";
        double ratingSum;
        int ratingCount;
    }

    static class Vehicle {
        String id, userId, vehicleType, fuelType, make, color, number;
    }

    static class Ride {
        String id, userId, type, vehicleId = "", poolId = "";
        Map<String, String> f = new HashMap<>();
        int noOfSeats, pendingSeats, totalPrice;
        long created;
        boolean viewed, deleted;
    }

    static class Pool {
        String id, ownerId, ownerRideId;
        List<String[]> members = new ArrayList<>(); // {userId, rideId, requestType}
    }

    static class Decision {
        String id, userId, status = "0";
    }

    static class Request {
        String id, fromId, toId, fromType, toType, action, ownerId, memberId, ownerRideId, memberRideId, poolId;
        String toStatus = "0";
        boolean joined;
        long created;
        List<Decision> decisions = new ArrayList<>();
    }

    static class Note {
        String userId, otherId, rideId, message, type;
        long created;
        boolean read;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Vehicle> vehicles = new LinkedHashMap<>();
    final Map<String, Ride> rides = new LinkedHashMap<>();
    final Map<String, Pool> pools = new LinkedHashMap<>();
    final Map<String, Request> requests = new LinkedHashMap<>();
    final Map<String, Map<String, Double>> ratings = new HashMap<>(); // toId -> "fromId/poolId" -> rating
    final List<Note> notes = new ArrayList<>();
    final List<String[]> pushes = new ArrayList<>(); // {userId, msg}
    final List<String[]> feedback = new ArrayList<>(); // {userId, text}
    final List<String[]> reviews = new ArrayList<>(); // {toId, the Rating request as sent}
    final List<String[]> forwards = new ArrayList<>(); // {userId, "SMS to ...: text"}
    final Map<String, byte[]> files = new HashMap<>(); // "images/x.png", "audio/x.3gp"
    private final Random random = new Random();
    private int nextId = 1;
    private long lastCreated;

    private String newId() {
        return "" + nextId++;
    }

    private long now() {
        lastCreated = Math.max(System.currentTimeMillis(), lastCreated + 1);
        return lastCreated;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return "";
        String v = e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
        return v.equals("null") ? "" : v;
    }

    static JsonObject reply(boolean ok, String message, String code, JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("isSuccess", ok);
        o.addProperty("message", message);
        o.addProperty("messageCode", code);
        o.add("Result", result);
        return o;
    }

    static JsonObject ok(String message, JsonElement result) {
        return reply(true, message, "0", result);
    }

    static JsonObject fail(String message) {
        return reply(false, message, "1", new JsonObject());
    }

    static JsonObject obj(String... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) o.addProperty(keyValues[i], keyValues[i + 1]);
        return o;
    }

    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Answers one endpoint, or null when there is no such endpoint. */
    JsonObject handle(String name, JsonObject b, String base) {
        switch (name) {
            case "Signup": return signup(b);
            case "Login": return login(b);
            case "ForgotPassword": return forgotPassword(b);
            case "ReSendOTP": return reSendOtp(b);
            case "VarifyOTP": return verifyOtp(b);
            case "EnterNewPassword": return newPassword(b);
            case "CreateProfile": return createProfile(b, base);
            case "CreateProfileSecond": return emergencyContact(b);
            case "profileDetails": return profileDetails(b);
            case "AddVehicle": return addVehicle(b);
            case "deleteVehicle": return deleteVehicle(b);
            case "haveRideForm": return rideForm(b, HAVE, false);
            case "EditHaveRide": return rideForm(b, HAVE, true);
            case "needRideForm": return rideForm(b, NEED, false);
            case "EditNeedRide": return rideForm(b, NEED, true);
            case "GetHomeData": return homeData(b);
            case "DeleteRide": return deleteRide(b);
            case "haveRideSearch": return search(b, NEED, false);
            case "needRideSearch": return search(b, HAVE, false);
            case "newRideSearch": return search(b, null, true);
            case "statusUpdate": return statusUpdate(b);
            case "poolAction": return poolAction(b);
            case "poolReply": return poolReply(b);
            case "receivedInvitesList": return receivedInvites(b);
            case "sendInvitesList": return sentInvites(b);
            case "getPoolmembers": return poolMembers(b);
            case "Rating": return rating(b);
            case "GetNotificationList": return notificationList(b);
            case "getNotificationCount": return notificationCount(b);
            case "EmergencyDetailsForward": return emergencyForward(b);
            case "notification_settings": return notificationSettings(b);
            case "user_feedback": return userFeedback(b);
            default: return null;
        }
    }

    // ---- accounts ----

    User byEmail(String email) {
        for (User u : users.values()) if (!email.isEmpty() && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    User byMobile(String mobile) {
        for (User u : users.values()) if (!mobile.isEmpty() && u.mobile.equals(mobile)) return u;
        return null;
    }

    User bySocial(String type, String socialId) {
        for (User u : users.values())
            if (!socialId.isEmpty() && socialId.equals(type.equals("1") ? u.fbId : u.gId)) return u;
        return null;
    }

    User byEmailOrMobile(JsonObject b) {
        return !s(b, "email").isEmpty() ? byEmail(s(b, "email")) : byMobile(s(b, "mobile"));
    }

    private String name(User u) {
        return (u.firstName + " " + u.lastName).trim();
    }

    private String age(User u) {
        try {
            return "" + Period.between(LocalDate.parse(u.dob), LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return "";
        }
    }

    private int rating(User u) {
        return u.ratingCount == 0 ? 0 : (int) Math.round(u.ratingSum / u.ratingCount);
    }

    private JsonObject profile(User u) {
        return obj("userId", u.id, "email", u.email, "firstName", u.firstName, "lastName", u.lastName,
                "gender", u.gender, "mobile", u.mobile, "profileImage", u.profileImage);
    }

    private void sendOtp(User u) {
        u.otp = "" + (1000 + random.nextInt(9000));
        System.out.println("[stub-server] OTP for user " + u.id + " (" + (u.mobile.isEmpty() ? u.email : u.mobile + " / " + u.email)
                + "): " + u.otp);
    }

    JsonObject signup(JsonObject b) {
        String type = s(b, "loginType"), email = s(b, "email"), mobile = s(b, "mobile");
        boolean social = type.equals("1") || type.equals("2");
        String socialId = s(b, type.equals("1") ? "fbId" : "gId");
        if (social ? socialId.isEmpty() : (type.equals("3") ? mobile : email).isEmpty() || s(b, "password").isEmpty())
            return fail("Please fill in the required details");
        if (social && bySocial(type, socialId) != null) return fail("This account is already registered, please log in");
        if (byEmail(email) != null) return fail("This email is already registered");
        if (byMobile(mobile) != null) return fail("This mobile number is already registered");
        User u = new User();
        u.id = newId();
        u.email = email;
        u.mobile = mobile;
        if (type.equals("1")) u.fbId = socialId;
        if (type.equals("2")) u.gId = socialId;
        u.password = social ? "" : s(b, "password");
        u.deviceToken = s(b, "deviceToken");
        users.put(u.id, u);
        return ok("Registered successfully", obj("userId", u.id, "email", u.email, "mobile", u.mobile));
    }

    JsonObject login(JsonObject b) {
        String type = s(b, "loginType");
        boolean social = type.equals("1") || type.equals("2");
        User u = social ? bySocial(type, s(b, type.equals("1") ? "fbId" : "gId")) : byEmailOrMobile(b);
        if (u == null) return reply(false, "You are not registered, please sign up first", "3", new JsonObject());
        if (!social && !u.password.equals(s(b, "password"))) return fail("Invalid password");
        u.deviceToken = s(b, "deviceToken");
        if (!u.created || u.emMobile.isEmpty() || !u.verified) {
            JsonObject r = obj("userId", u.id, "email", u.email, "mobile", u.mobile);
            r.addProperty("isCreated", u.created ? 1 : 0);
            r.addProperty("isEmergency", u.emMobile.isEmpty() ? 0 : 1);
            return reply(false, !u.created ? "Please complete your profile" : u.emMobile.isEmpty()
                    ? "Please add an emergency contact" : "Please verify your account", "2", r);
        }
        return ok("Login successful", profile(u));
    }

    JsonObject forgotPassword(JsonObject b) {
        User u = byEmailOrMobile(b);
        if (u == null) return fail("No account found with these details");
        u.resetRequested = true;
        sendOtp(u);
        return ok("An OTP has been sent", obj("userId", u.id));
    }

    JsonObject reSendOtp(JsonObject b) {
        User u = byEmailOrMobile(b);
        if (u == null) return fail("No account found with these details");
        sendOtp(u);
        return ok("OTP sent again", obj("userId", u.id));
    }

    JsonObject verifyOtp(JsonObject b) {
        User u = users.get(s(b, "userId"));
        if (u == null || u.otp.isEmpty() || !u.otp.equals(s(b, "otp"))) return fail("Invalid OTP");
        u.otp = "";
        u.verified = true;
        u.mayResetPassword = u.resetRequested;
        u.resetRequested = false;
        return ok("OTP verified", profile(u));
    }

    JsonObject newPassword(JsonObject b) {
        User u = users.get(s(b, "userId"));
        if (u == null || !u.mayResetPassword) return fail("Please verify the OTP first");
        if (s(b, "newPassword").isEmpty()) return fail("Please enter a password");
        u.password = s(b, "newPassword");
        u.mayResetPassword = false;
        return ok("Password changed successfully", new JsonObject());
    }

    // ---- profile and vehicles ----

    JsonObject createProfile(JsonObject b, String base) {
        User u = users.get(s(b, "userId"));
        if (u == null) return fail("User not found");
        User other = byEmail(s(b, "email"));
        if (other != null && other != u) return fail("This email is already registered");
        other = byMobile(s(b, "mobile"));
        if (other != null && other != u) return fail("This mobile number is already registered");
        if (!s(b, "profileImage").isEmpty()) {
            byte[] png;
            try {
                png = Base64.getMimeDecoder().decode(s(b, "profileImage"));
            } catch (IllegalArgumentException e) {
                return fail("Invalid profile image");
            }
            String file = "images/user" + u.id + "_" + newId() + ".png";
            files.put(file, png);
            u.profileImage = base + file;
        }
        if (!s(b, "email").isEmpty()) u.email = s(b, "email");
        if (!s(b, "mobile").isEmpty()) u.mobile = s(b, "mobile");
        u.firstName = s(b, "firstName");
        u.lastName = s(b, "lastName");
        u.gender = s(b, "gender");
        u.isHandicap = s(b, "isHandicap").isEmpty() ? "0" : s(b, "isHandicap");
        u.handicapType = s(b, "handicaptype");
        u.nationality = s(b, "nationality");
        u.dob = s(b, "dob");
        u.address = s(b, "araeOfResidance").isEmpty() ? s(b, "address") : s(b, "araeOfResidance");
        u.organization = s(b, "organization");
        u.city = s(b, "city");
        u.state = s(b, "state");
        u.pinCode = s(b, "pinCode");
        u.occupation = s(b, "occupation");
        u.workPlace = s(b, "workPlace");
        u.created = true;
        return ok("Profile saved", profile(u));
    }

    JsonObject emergencyContact(JsonObject b) {
        User u = users.get(s(b, "userId"));
        if (u == null) return fail("User not found");
        if (s(b, "mobile").isEmpty()) return fail("Please enter the contact's mobile number");
        u.emName = s(b, "name");
        u.emEmail = s(b, "email");
        u.emMobile = s(b, "mobile");
        if (!u.verified) sendOtp(u);
        return ok(u.verified ? "Emergency contact saved" : "Emergency contact saved, an OTP has been sent",
                obj("email", u.email, "mobile", u.mobile));
    }

    private JsonObject vehicleJson(Vehicle v) {
        return obj("vehicleId", v.id, "number", v.number, "vehicleType", v.vehicleType, "fuelType", v.fuelType,
                "make", v.make, "color", v.color);
    }

    JsonObject profileDetails(JsonObject b) {
        User u = users.get(s(b, "userId"));
        if (u == null) return fail("User not found");
        JsonObject r = obj("userId", u.id, "name", name(u), "age", age(u), "gender", u.gender, "dob", u.dob, "email", u.email,
                "mobile", u.mobile, "araeOfResidance", u.address, "address", u.address, "city", u.city, "state", u.state,
                "pinCode", u.pinCode, "isHandicap", u.isHandicap, "handicaptype", u.handicapType, "nationality", u.nationality,
                "occupation", u.occupation, "workPlace", u.workPlace, "organization", u.organization);
        r.addProperty("rating", rating(u));
        r.addProperty("profileImage", u.profileImage);
        JsonArray vs = new JsonArray();
        for (Vehicle v : vehicles.values()) if (v.userId.equals(u.id)) vs.add(vehicleJson(v));
        r.add("vehicles", vs);
        r.add("emergency", obj("name", u.emName, "email", u.emEmail, "mobile", u.emMobile));
        Ride ride = rides.get(s(b, "rideId"));
        Vehicle v = ride == null ? null : vehicles.get(ride.vehicleId);
        JsonObject rj = v == null ? obj("make", "", "color", "", "fuelType", "", "number", "", "vehicleType", "")
                : vehicleJson(v);
        rj.addProperty("noOfSeats", ride != null && ride.type.equals(HAVE) ? "" + ride.noOfSeats : "");
        rj.addProperty("pendingSeats", ride != null && ride.type.equals(HAVE) ? "" + ride.pendingSeats : "");
        r.add("ride", rj);
        JsonArray members = new JsonArray();
        Pool pool = ride == null ? null : pools.get(ride.poolId);
        if (pool != null)
            for (String[] p : participants(pool))
                if (!p[0].equals(u.id)) {
                    User m = users.get(p[0]);
                    members.add(obj("userId", m.id, "name", name(m), "profileImage", m.profileImage));
                }
        r.add("members", members);
        return reply(true, "", "0", r);
    }

    JsonObject addVehicle(JsonObject b) {
        if (!users.containsKey(s(b, "userId"))) return fail("User not found");
        if (s(b, "number").isEmpty()) return fail("Please enter the registration number");
        Vehicle v = new Vehicle();
        v.id = newId();
        v.userId = s(b, "userId");
        v.vehicleType = s(b, "vehicleType");
        v.fuelType = s(b, "fuelType");
        v.make = s(b, "make");
        v.color = s(b, "color");
        v.number = s(b, "number");
        vehicles.put(v.id, v);
        return ok("Vehicle added", obj("vehicleId", v.id));
    }

    JsonObject deleteVehicle(JsonObject b) {
        Vehicle v = vehicles.get(s(b, "vehicleId"));
        if (v == null || !v.userId.equals(s(b, "userId"))) return fail("Vehicle not found");
        for (Ride r : rides.values())
            if (!r.deleted && r.vehicleId.equals(v.id)) return fail("This vehicle is used by one of your rides");
        vehicles.remove(v.id);
        return ok("Vehicle deleted", new JsonObject());
    }

    // ---- rides ----

    private static double d(Map<String, String> f, String key) {
        return Double.parseDouble(f.get(key));
    }

    private static int seatsOf(Vehicle v) {
        String digits = v.vehicleType.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 3 : Math.max(1, Integer.parseInt(digits) - 1);
    }

    JsonObject rideForm(JsonObject b, String type, boolean edit) {
        User u = users.get(s(b, "userId"));
        if (u == null) return fail("User not found");
        Ride r = edit ? rides.get(s(b, "rideId")) : new Ride();
        if (r == null || r.deleted || edit && (!r.userId.equals(u.id) || !r.type.equals(type))) return fail("Ride not found");
        if (!r.poolId.isEmpty()) return fail("A ride in a pool can not be changed");
        Map<String, String> f = new HashMap<>();
        for (String key : RIDE_KEYS) f.put(key, s(b, key));
        for (String key : FLAGS) if (f.get(key).isEmpty()) f.put(key, "0");
        if (f.get("isIntercity").isEmpty()) f.put("isIntercity", "0");
        if (f.get("genderPrefrence").isEmpty()) f.put("genderPrefrence", "3");
        double km;
        try {
            km = metres(d(f, "sourceLatitude"), d(f, "sourceLongitude"), d(f, "destinationLatitude"),
                    d(f, "destinationLongitude")) / 1000;
            LocalDate.parse(f.get("rideDate"));
            f.put("rideTime", new SimpleDateFormat("HH:mm:00", Locale.US).format(
                    new SimpleDateFormat("HH:mm", Locale.US).parse(f.get("rideTime"))));
        } catch (Exception e) {
            return fail("Please choose the source, the destination, the date and the time");
        }
        Vehicle v = vehicles.get(s(b, "vehicleId"));
        if (type.equals(HAVE) && (v == null || !v.userId.equals(u.id))) return fail("Please select a vehicle");
        r.f = f;
        if (type.equals(HAVE)) {
            r.vehicleId = v.id;
            r.noOfSeats = seatsOf(v);
            r.pendingSeats = r.noOfSeats;
            r.totalPrice = (int) Math.max(50, Math.round(km * 8));
        }
        if (!edit) {
            r.id = newId();
            r.userId = u.id;
            r.type = type;
            rides.put(r.id, r);
        }
        r.created = now();
        r.viewed = false;
        for (Ride other : rides.values())
            if (!other.type.equals(type) && matches(f, u, "", other, true)) {
                User to = users.get(other.userId);
                JsonObject msg = rideFields(other);
                msg.addProperty("pushType", type.equals(HAVE) ? "12" : "11");
                msg.addProperty("pushMessage", type.equals(HAVE) ? "A ride matching your request is available"
                        : "A passenger is looking for a ride like yours");
                msg.addProperty(type.equals(HAVE) ? "id" : "myHaveRide", other.id);
                notify(to, u, r, msg);
            }
        return reply(true, edit ? "Ride updated" : "Ride saved", "0", obj("rideId", r.id));
    }

    private JsonObject rideFields(Ride r) {
        JsonObject o = new JsonObject();
        for (String key : RIDE_KEYS) o.addProperty(key, r.f.get(key));
        return o;
    }

    private String timed(Ride r) {
        try {
            return new SimpleDateFormat("hh:mm a", Locale.US).format(
                    new SimpleDateFormat("HH:mm:ss", Locale.US).parse(r.f.get("rideTime")));
        } catch (Exception e) {
            return r.f.get("rideTime");
        }
    }

    private JsonObject rideJson(Ride r) {
        JsonObject o = rideFields(r);
        o.addProperty("id", r.id);
        o.addProperty("rideTimed", timed(r));
        o.addProperty("luggCategory", "");
        o.addProperty("fk_vehicleId", r.vehicleId);
        o.addProperty("noOfSeats", r.type.equals(HAVE) ? "" + r.noOfSeats : "0");
        o.addProperty("pendingSeats", r.type.equals(HAVE) ? "" + r.pendingSeats : "0");
        o.addProperty("total_price", "" + r.totalPrice);
        o.addProperty("poolId", r.poolId);
        Pool pool = pools.get(r.poolId);
        o.add("pool", pool == null ? new JsonArray() : poolJson(pool));
        JsonArray vs = new JsonArray();
        Ride drive = r.type.equals(NEED) ? seatRide(r) : r; // an asked ride shows its pool's vehicle
        if (drive != null && vehicles.containsKey(drive.vehicleId)) vs.add(vehicleJson(vehicles.get(drive.vehicleId)));
        o.add("vehicle", vs);
        return o;
    }

    JsonObject homeData(JsonObject b) {
        if (!users.containsKey(s(b, "userId"))) return fail("User not found");
        String today = LocalDate.now().toString();
        List<Ride> mine = new ArrayList<>();
        for (Ride r : rides.values())
            if (!r.deleted && r.userId.equals(s(b, "userId")) && r.f.get("rideDate").compareTo(today) >= 0) mine.add(r);
        mine.sort(Comparator.comparing((Ride r) -> r.f.get("rideDate") + " " + r.f.get("rideTime")));
        JsonArray have = new JsonArray(), need = new JsonArray();
        for (Ride r : mine) (r.type.equals(HAVE) ? have : need).add(rideJson(r));
        JsonObject result = new JsonObject();
        result.add("haveRides", have);
        result.add("needRides", need);
        return reply(true, "", "0", result);
    }

    JsonObject deleteRide(JsonObject b) {
        Ride r = rides.get(s(b, "rideId"));
        if (r == null || r.deleted) return fail("Ride not found");
        if (!r.poolId.isEmpty()) return fail("A ride in a pool can not be deleted");
        r.deleted = true;
        requests.values().removeIf(q -> q.toStatus.equals("0") && (q.ownerRideId.equals(r.id) || q.memberRideId.equals(r.id)));
        return ok("Ride deleted", new JsonObject());
    }

    // ---- search ----

    /** Whether another user's ride fits the route, date and preferences in q (fields of a ride, or of a search). */
    boolean matches(Map<String, String> q, User me, String myPoolId, Ride c, boolean needSeat) {
        if (c.deleted || c.userId.equals(me.id) || !c.f.get("rideDate").equals(q.get("rideDate"))) return false;
        if (!myPoolId.isEmpty() && myPoolId.equals(c.poolId) || c.type.equals(NEED) && !c.poolId.isEmpty()) return false;
        if (c.type.equals(HAVE) && needSeat && c.pendingSeats < 1) return false;
        String intercity = q.get("isIntercity");
        if (!intercity.isEmpty() && !intercity.equals(c.f.get("isIntercity"))) return false;
        User other = users.get(c.userId);
        String myPref = q.get("genderPrefrence"), theirPref = c.f.get("genderPrefrence");
        if (!myPref.isEmpty() && !myPref.equals("3") && !myPref.equals(other.gender)) return false;
        if (!theirPref.equals("3") && !me.gender.isEmpty() && !theirPref.equals(me.gender)) return false;
        double radius = "1".equals(intercity) ? 25000 : 5000;
        return metres(d(q, "sourceLatitude"), d(q, "sourceLongitude"), d(c.f, "sourceLatitude"), d(c.f, "sourceLongitude")) <= radius
                && metres(d(q, "destinationLatitude"), d(q, "destinationLongitude"), d(c.f, "destinationLatitude"),
                d(c.f, "destinationLongitude")) <= radius;
    }

    private boolean alreadyRequested(String myRideId, String myId, Ride c) {
        for (Request q : requests.values())
            if (!q.toStatus.equals("2") && (q.ownerRideId.equals(c.id) || q.memberRideId.equals(c.id))
                    && (myRideId.isEmpty() ? q.fromId.equals(myId) || q.toId.equals(myId)
                    : q.ownerRideId.equals(myRideId) || q.memberRideId.equals(myRideId))) return true;
        return false;
    }

    /** The moment a "yyyy-MM-dd HH:mm:ss" stamp stands for. */
    private long since(String stamp) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(stamp).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    JsonObject search(JsonObject b, String type, boolean onlyNew) {
        User me = users.get(s(b, "userId"));
        if (me == null) return fail("User not found");
        Ride own = rides.get(s(b, "rideId"));
        if (own != null && !own.userId.equals(me.id)) own = null;
        Map<String, String> q = new HashMap<>();
        for (String key : RIDE_KEYS) q.put(key, !s(b, key).isEmpty() || own == null ? s(b, key) : own.f.get(key));
        double[] at = new double[4];
        try {
            at = new double[]{d(q, "sourceLatitude"), d(q, "sourceLongitude"), d(q, "destinationLatitude"), d(q, "destinationLongitude")};
        } catch (NumberFormatException e) {
            return fail("Please choose the source and the destination");
        }
        long since = onlyNew ? since(s(b, "dateTime")) : 0;
        List<Ride> found = new ArrayList<>();
        for (Ride c : rides.values())
            if ((type == null || c.type.equals(type)) && c.created > since && !(onlyNew && c.viewed)
                    && matches(q, me, own == null ? "" : own.poolId, c, true)) found.add(c);
        double[] from = at;
        found.sort(Comparator.comparingDouble(c -> metres(from[0], from[1], d(c.f, "sourceLatitude"), d(c.f, "sourceLongitude"))));
        JsonArray result = new JsonArray();
        for (Ride c : found) {
            User u = users.get(c.userId);
            double src = metres(at[0], at[1], d(c.f, "sourceLatitude"), d(c.f, "sourceLongitude"));
            double dst = metres(at[2], at[3], d(c.f, "destinationLatitude"), d(c.f, "destinationLongitude"));
            JsonObject o = obj("rideId", c.id, "userId", u.id, "userName", name(u), "gender", u.gender, "userAge", age(u),
                    "profileImage", u.profileImage, "sourceDistance", String.format(Locale.US, "%.1f", src / 1000),
                    "destinationDistance", String.format(Locale.US, "%.1f", dst / 1000));
            for (String key : new String[]{"sourceLatitude", "sourceLongitude", "destinationLatitude", "destinationLongitude",
                    "source", "destination", "rideDate", "rideTime", "isIntercity", "genderPrefrence"})
                o.addProperty(key, c.f.get(key));
            if (c.type.equals(HAVE)) {
                o.addProperty("noOfSeats", "" + c.noOfSeats);
                o.addProperty("pendingSeats", "" + c.pendingSeats);
                o.addProperty("total_price", "" + c.totalPrice);
            }
            o.addProperty("distance", (int) Math.round(src));
            o.addProperty("rating", rating(u));
            o.addProperty("isAlready", alreadyRequested(own == null ? "" : own.id, me.id, c) ? 1 : 0);
            for (String key : FLAGS) o.addProperty(key, c.f.get(key));
            o.addProperty("isHandicap", u.isHandicap);
            result.add(o);
        }
        return ok(found.isEmpty() ? "No matching rides found" : "", result);
    }

    JsonObject statusUpdate(JsonObject b) {
        Ride r = rides.get(s(b, "rideId"));
        if (r == null) return fail("Ride not found");
        r.viewed = true;
        return ok("Status updated", new JsonObject());
    }

    // ---- pools ----

    /** The pool's owner and members as {userId, rideId, requestType}, owner first. */
    private List<String[]> participants(Pool p) {
        List<String[]> all = new ArrayList<>();
        all.add(new String[]{p.ownerId, p.ownerRideId, ""});
        all.addAll(p.members);
        return all;
    }

    private JsonObject personJson(String[] p, boolean owner) {
        User u = users.get(p[0]);
        Ride r = rides.get(p[1]);
        JsonObject o = obj("requestType", p[2], "userId", u.id, "name", name(u), "mobile", u.mobile, "gender", u.gender,
                "age", age(u), "profileImage", u.profileImage);
        if (owner) o.addProperty("isMember", 0);
        else o.addProperty("isMember", "1");
        for (String key : new String[]{"sourceLatitude", "sourceLongitude", "destinationLatitude", "destinationLongitude",
                "source", "destination"})
            o.addProperty(key, r.f.get(key));
        o.addProperty(owner ? "owner_ride_id" : "member_ride_id", r.id);
        o.addProperty(owner ? "owner_ride_type" : "member_ride_type", r.type);
        JsonArray emergency = new JsonArray();
        if (!u.emMobile.isEmpty()) emergency.add(obj("name", u.emName, "email", u.emEmail, "mobile", u.emMobile));
        o.add("emergency", emergency);
        return o;
    }

    private JsonObject poolJson(Pool p) {
        JsonObject o = new JsonObject();
        o.addProperty("poolId", p.id);
        o.add("owner", personJson(participants(p).get(0), true));
        JsonArray members = new JsonArray();
        for (String[] m : p.members) members.add(personJson(m, false));
        o.add("members", members);
        return o;
    }

    /** The ride whose seats a pool around this owner ride uses, or null when no one drives. */
    private Ride seatRide(Ride ownerRide) {
        Pool p = pools.get(ownerRide.poolId);
        Ride r = p == null ? ownerRide : rides.get(p.ownerRideId);
        return r.type.equals(HAVE) ? r : null;
    }

    JsonObject poolAction(JsonObject b) {
        User from = users.get(s(b, "fromId")), to = users.get(s(b, "toId"));
        String ownerId = s(b, "ownerId"), memberId = s(b, "memberId");
        if (from == null || to == null || ownerId.isEmpty() || memberId.isEmpty() || ownerId.equals(memberId))
            return fail("Invalid request");
        Ride ownerRide = null, memberRide = null;
        for (String key : new String[]{"rideId", "needRideId", "poolMemberNeedRideId", "poolMemberHaveRideId"}) {
            Ride r = rides.get(s(b, key));
            if (r == null || r.deleted) continue;
            if (ownerRide == null && r.userId.equals(ownerId)) ownerRide = r;
            else if (memberRide == null && r.userId.equals(memberId)) memberRide = r;
        }
        if (ownerRide == null || memberRide == null) return fail("Ride not found");
        if (!memberRide.poolId.isEmpty()) return fail("This ride is already in a pool");
        Ride seats = seatRide(ownerRide);
        if (seats != null && seats.pendingSeats < 1) return fail("No seats available");
        for (Request q : requests.values())
            if (!q.toStatus.equals("2") && q.ownerRideId.equals(ownerRide.id) && q.memberRideId.equals(memberRide.id))
                return fail("A request has already been sent");
        Request q = new Request();
        q.id = newId();
        q.fromId = from.id;
        q.toId = to.id;
        q.fromType = s(b, "fromType");
        q.toType = s(b, "toType");
        q.action = s(b, "action");
        q.ownerId = ownerId;
        q.memberId = memberId;
        q.ownerRideId = ownerRide.id;
        q.memberRideId = memberRide.id;
        q.poolId = ownerRide.poolId;
        q.created = now();
        Ride fromRide = from.id.equals(ownerId) ? ownerRide : memberRide;
        Pool pool = pools.get(ownerRide.poolId);
        if (pool != null)
            for (String[] p : participants(pool))
                if (!p[0].equals(from.id) && !p[0].equals(to.id)) {
                    Decision dcs = new Decision();
                    dcs.id = newId();
                    dcs.userId = p[0];
                    q.decisions.add(dcs);
                    notify(users.get(p[0]), from, fromRide, obj("pushType", q.action,
                            "pushMessage", name(from) + " wants to join your pool"));
                }
        requests.put(q.id, q);
        notify(to, from, fromRide, obj("pushType", q.action, "pushMessage", q.action.equals("2")
                ? name(from) + " invited you to pool" : name(from) + " wants to join your ride"));
        return ok(q.action.equals("2") ? "Invitation sent" : "Request sent", obj("poolRequestId", q.id));
    }

    JsonObject poolReply(JsonObject b) {
        Request q = requests.get(s(b, "poolRequestId"));
        if (q == null) return fail("Request not found");
        String action = s(b, "action");
        if (!action.equals("4") && !action.equals("5")) return fail("Invalid action");
        Decision mine = null;
        if (s(b, "isMember").equals("1"))
            for (Decision dcs : q.decisions)
                if (s(b, "membersDecisionId").isEmpty() ? dcs.status.equals("0") : dcs.id.equals(s(b, "membersDecisionId")))
                    mine = dcs;
        if (s(b, "isMember").equals("1") && mine == null) return fail("Request not found");
        if (!(mine == null ? q.toStatus : mine.status).equals("0") || q.toStatus.equals("2"))
            return fail("This request has already been answered");
        User replier = users.get(mine == null ? q.toId : mine.userId), requester = users.get(q.fromId);
        Ride ownerRide = rides.get(q.ownerRideId), memberRide = rides.get(q.memberRideId);
        Ride toRide = q.toId.equals(q.ownerId) ? ownerRide : memberRide;
        if (action.equals("5")) {
            if (mine != null) mine.status = "2";
            q.toStatus = "2";
            notify(requester, replier, toRide, obj("pushType", "5", "pushMessage", name(replier) + " declined your pool request"));
            return ok("Request rejected", new JsonArray());
        }
        boolean all = (mine == null || q.toStatus.equals("1"));
        for (Decision dcs : q.decisions) all &= dcs == mine || dcs.status.equals("1");
        Ride seats = seatRide(ownerRide);
        if (all && (!memberRide.poolId.isEmpty() || seats != null && seats.pendingSeats < 1))
            return fail(memberRide.poolId.isEmpty() ? "No seats available" : "This ride is already in a pool");
        if (mine == null) q.toStatus = "1";
        else mine.status = "1";
        JsonArray result = new JsonArray();
        if (!all) {
            result.add(obj("allAccepted", "0", "memberId", replier.id, "requesterId", q.fromId));
            return ok("Request accepted", result);
        }
        Pool pool = pools.get(ownerRide.poolId);
        if (pool == null) {
            pool = new Pool();
            pool.id = newId();
            pool.ownerId = q.ownerId;
            pool.ownerRideId = ownerRide.id;
            pools.put(pool.id, pool);
            ownerRide.poolId = pool.id;
        }
        pool.members.add(new String[]{q.memberId, memberRide.id, q.action});
        memberRide.poolId = pool.id;
        if (seats != null) seats.pendingSeats--;
        q.poolId = pool.id;
        q.joined = true;
        for (Request other : requests.values())
            if (other != q && other.toStatus.equals("0") && other.memberRideId.equals(memberRide.id)) other.toStatus = "2";
        notify(requester, replier, toRide, obj("pushType", "4", "pushMessage", name(replier) + " accepted your pool request"));
        for (String[] p : participants(pool)) result.add(obj("allAccepted", "1", "memberId", p[0], "requesterId", q.fromId));
        return ok("Request accepted", result);
    }

    private String overallStatus(Request q) {
        String status = q.toStatus;
        for (Decision dcs : q.decisions)
            if (dcs.status.equals("2")) return "2";
            else if (dcs.status.equals("0") && status.equals("1")) status = "0";
        return status;
    }

    private JsonObject inviteJson(Request q, User other, Ride ride) {
        JsonObject o = obj("poolRequestId", q.id, "fromId", q.fromId, "toId", q.toId, "fromType", q.fromType,
                "toType", q.toType, "requestType", q.action, "poolId", q.poolId, "fromStatus", "1", "name", name(other),
                "gender", other.gender, "age", age(other), "profileImage", other.profileImage, "rideId", ride.id,
                "source", ride.f.get("source"), "destination", ride.f.get("destination"),
                "rideDate", ride.f.get("rideDate"), "rideTime", ride.f.get("rideTime"), "isHandicap", other.isHandicap);
        o.addProperty("rating", rating(other));
        for (String key : FLAGS) o.addProperty(key, ride.f.get(key));
        return o;
    }

    private List<Request> newestFirst() {
        List<Request> list = new ArrayList<>(requests.values());
        list.sort(Comparator.comparingLong((Request q) -> q.created).reversed());
        return list;
    }

    JsonObject receivedInvites(JsonObject b) {
        String me = s(b, "userId");
        JsonArray result = new JsonArray();
        for (Request q : newestFirst()) {
            Decision mine = null;
            for (Decision dcs : q.decisions) if (dcs.userId.equals(me)) mine = dcs;
            if (!q.toId.equals(me) && mine == null) continue;
            JsonObject o = inviteJson(q, users.get(q.fromId), rides.get(q.fromId.equals(q.ownerId) ? q.ownerRideId : q.memberRideId));
            o.addProperty("toStatus", mine == null ? q.toStatus : q.toStatus.equals("2") ? "2" : mine.status);
            JsonArray decisions = new JsonArray();
            for (Decision dcs : q.decisions) decisions.add(obj("userId", dcs.userId, "membersDecisionId", dcs.id, "status", dcs.status));
            o.add("decisions", decisions);
            result.add(o);
        }
        return reply(result.size() > 0, result.size() > 0 ? "" : "No invitations received", "0", result);
    }

    JsonObject sentInvites(JsonObject b) {
        JsonArray result = new JsonArray();
        for (Request q : newestFirst()) {
            if (!q.fromId.equals(s(b, "userId"))) continue;
            JsonObject o = inviteJson(q, users.get(q.toId), rides.get(q.toId.equals(q.ownerId) ? q.ownerRideId : q.memberRideId));
            o.addProperty("toStatus", overallStatus(q));
            o.addProperty("isMember", q.joined ? "1" : "0");
            result.add(o);
        }
        return reply(result.size() > 0, result.size() > 0 ? "" : "No invitations sent", "0", result);
    }

    JsonObject poolMembers(JsonObject b) {
        Pool p = pools.get(s(b, "poolId"));
        if (p == null) return fail("Pool not found");
        return reply(true, "", "0", poolJson(p));
    }

    JsonObject rating(JsonObject b) {
        User from = users.get(s(b, "fromId")), to = users.get(s(b, "toId"));
        if (from == null || to == null || from == to) return fail("User not found");
        double value;
        try {
            value = Double.parseDouble(s(b, "rating"));
        } catch (NumberFormatException e) {
            return fail("Please give a rating");
        }
        if (value < 0 || value > 5) return fail("Please give a rating from 0 to 5");
        Double before = ratings.computeIfAbsent(to.id, k -> new HashMap<>()).put(from.id + "/" + s(b, "poolId"), value);
        if (before == null) to.ratingCount++;
        to.ratingSum += value - (before == null ? 0 : before);
        reviews.add(new String[]{to.id, b.toString()});
        notify(to, from, null, obj("pushType", "6", "pushMessage", name(from) + " rated you " + Math.round(value) + " stars"));
        return ok("Thank you for rating " + name(to), new JsonObject());
    }

    // ---- notifications, settings, feedback, emergency ----

    /** Records a notification for the list and the count, and the push the user would get (unless they opted out). */
    private void notify(User to, User other, Ride ride, JsonObject push) {
        Note n = new Note();
        n.userId = to.id;
        n.otherId = other.id;
        n.rideId = ride == null ? "" : ride.id;
        n.message = s(push, "pushMessage");
        n.type = s(push, "pushType");
        n.created = now();
        notes.add(n);
        if (to.notification.equals("0")) return;
        pushes.add(new String[]{to.id, push.toString()});
        System.out.println("[stub-server] push to user " + to.id + " (token " + to.deviceToken + "): " + push);
    }

    JsonObject notificationList(JsonObject b) {
        JsonArray result = new JsonArray();
        for (int i = notes.size() - 1; i >= 0; i--) {
            Note n = notes.get(i);
            if (!n.userId.equals(s(b, "userId"))) continue;
            n.read = true;
            User other = users.get(n.otherId);
            Ride r = rides.get(n.rideId);
            JsonObject o = obj("source", r == null ? "" : r.f.get("source"), "destination", r == null ? "" : r.f.get("destination"),
                    "name", name(other), "profileImage", other.profileImage, "rideDate", r == null ? "" : r.f.get("rideDate"),
                    "rideTime", r == null ? "" : r.f.get("rideTime"), "message", n.message, "type", n.type);
            o.addProperty("notification_created", n.created);
            result.add(o);
        }
        return reply(result.size() > 0, result.size() > 0 ? "" : "No notifications", "0", result);
    }

    JsonObject notificationCount(JsonObject b) {
        int count = 0;
        for (Note n : notes) if (n.userId.equals(s(b, "userId")) && !n.read) count++;
        return reply(true, "", "0", obj("counting", "" + count));
    }

    JsonObject emergencyForward(JsonObject b) {
        User u = users.get(s(b, "userId"));
        if (u == null) return fail("User not found");
        if (u.emMobile.isEmpty()) return fail("Please add an emergency contact first");
        Ride r = rides.get(s(b, "rideId"));
        if (r == null) return fail("Ride details not found");
        StringBuilder text = new StringBuilder(name(u) + " is travelling from " + r.f.get("source") + " to "
                + r.f.get("destination") + " on " + r.f.get("rideDate") + " at " + timed(r) + ".");
        Pool p = pools.get(r.poolId);
        if (p != null) {
            Ride drive = rides.get(p.ownerRideId);
            Vehicle v = vehicles.get(drive.vehicleId);
            if (v != null) text.append(" Vehicle: ").append(v.make).append(" ").append(v.color).append(" ").append(v.number).append(".");
            text.append(" Co-travellers:");
            for (String[] m : participants(p)) {
                User other = users.get(m[0]);
                if (other != u) text.append(" ").append(name(other)).append(" (").append(other.mobile).append(")");
            }
        }
        String sendTo = s(b, "sendTo");
        if (!sendTo.equals("1") && !sendTo.equals("2") && !sendTo.equals("3")) return fail("Please choose SMS or e-mail");
        if (!sendTo.equals("1") && u.emEmail.isEmpty()) return fail("Your emergency contact has no e-mail address");
        int first = forwards.size();
        if (!sendTo.equals("2")) forwards.add(new String[]{u.id, "SMS to " + u.emMobile + ": " + text});
        if (!sendTo.equals("1")) forwards.add(new String[]{u.id, "E-mail to " + u.emEmail + ": " + text});
        for (String[] f : forwards.subList(first, forwards.size())) System.out.println("[stub-server] " + f[1]);
        return ok("Details sent to " + u.emName, new JsonObject());
    }

    JsonObject notificationSettings(JsonObject b) {
        User u = users.get(s(b, "userId"));
        if (u == null) return fail("User not found");
        u.notification = s(b, "notification").equals("0") ? "0" : "1";
        return ok(u.notification.equals("1") ? "Notifications turned on" : "Notifications turned off", new JsonObject());
    }

    JsonObject userFeedback(JsonObject b) {
        if (!users.containsKey(s(b, "user_id"))) return fail("User not found");
        if (s(b, "feedback").isEmpty()) return fail("Please write your feedback");
        feedback.add(new String[]{s(b, "user_id"), s(b, "feedback")});
        return ok("Thank you for your feedback", new JsonObject());
    }

    // ---- reads for tests ----

    String otpFor(String emailOrMobile) {
        User u = emailOrMobile.contains("@") ? byEmail(emailOrMobile) : byMobile(emailOrMobile);
        return u == null || u.otp.isEmpty() ? null : u.otp;
    }

    static List<String> of(List<String[]> rows, String userId) {
        List<String> list = new ArrayList<>();
        for (String[] row : rows) if (row[0].equals(userId)) list.add(row[1]);
        return list;
    }
}
