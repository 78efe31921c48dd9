/*
 * Holds one sent pool request or invitation as read-only data: the request and pool ids, both
 * parties' ids, types and statuses, the addressee's profile, and the ride's route, date and time.
 * The class has no setters, so every value is fixed once the constructor has run.
 */
package com.app.pooligos.model;

/**
 * A pool request or invitation the user sent, with the addressee and the ride it is about.
 */
public class InviteSentBean {

    /**
     * The id of the request itself; poolId names the pool the request is about.
     */
    private String poolRequestId;
    /**
     * The from* and to* fields come in pairs describing the two parties of the request, each with
     * its own id, type and status.
     */
    private String fromId;
    private String toId;
    private String fromType;
    private String toType;
    private String requestType;
    private String poolId;
    private String fromStatus;
    private String toStatus;
    private String name;
    private String gender;
    private String age;
    private String profileImage;
    /**
     * The only numeric field here; every other value, age included, is kept as text just as it was
     * passed in.
     */
    private int rating;
    private String isMember;
    private String source;
    private String destination;
    private String rideDate;
    private String rideTime;

    /**
     * Stores the nineteen arguments in the order given, with no checks or conversion; most are
     * Strings, so two swapped arguments still compile and end up in the wrong fields.
     */
    public InviteSentBean(String poolRequestId, String fromId, String toId, String fromType, String toType,
            String requestType, String poolId, String fromStatus, String toStatus, String name, String gender,
            String age, String profileImage, int rating, String isMember, String source, String destination,
            String rideDate, String rideTime) {
        this.poolRequestId = poolRequestId;
        this.fromId = fromId;
        this.toId = toId;
        this.fromType = fromType;
        this.toType = toType;
        this.requestType = requestType;
        this.poolId = poolId;
        this.fromStatus = fromStatus;
        this.toStatus = toStatus;
        this.name = name;
        this.gender = gender;
        this.age = age;
        this.profileImage = profileImage;
        this.rating = rating;
        this.isMember = isMember;
        this.source = source;
        this.destination = destination;
        this.rideDate = rideDate;
        this.rideTime = rideTime;
    }

    public String getPoolRequestId() {
        return poolRequestId;
    }

    public String getFromId() {
        return fromId;
    }

    public String getToId() {
        return toId;
    }

    public String getFromType() {
        return fromType;
    }

    public String getToType() {
        return toType;
    }

    public String getRequestType() {
        return requestType;
    }

    public String getPoolId() {
        return poolId;
    }

    public String getFromStatus() {
        return fromStatus;
    }

    public String getToStatus() {
        return toStatus;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getAge() {
        return age;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public int getRating() {
        return rating;
    }

    public String getIsMember() {
        return isMember;
    }

    public String getSource() {
        return source;
    }

    public String getDestination() {
        return destination;
    }

    public String getRideDate() {
        return rideDate;
    }

    public String getRideTime() {
        return rideTime;
    }
}
