/*
 * Holds one received pool request: its request and pool ids, both sides' ids, types and statuses,
 * the sender's profile and rating, the sender's needs, and the ride's id, route, date and time.
 * Everything is set once in the constructor. toStatus is the only field with a setter, so a screen
 * can record the user's decision on the same object. Being Serializable lets the whole object
 * travel in an Intent or Bundle extra.
 */
package com.app.pooligos.model;

import java.io.Serializable;

/**
 * A pool request or invitation sent to the user, with the sender and the ride it is about.
 * toStatus is "0" pending, "1" accepted, "2" rejected.
 */
@SuppressWarnings("serial")
public class InviteReceivedBean implements Serializable {

    private String poolRequestId;
    private String fromId;
    private String toId;
    private String fromType;
    private String toType;
    private String requestType;
    private String poolId;
    private String fromStatus;
    private String name;
    private String gender;
    private String age;
    private String profileImage;
    /**
     * rating is the only int; every other field, age included, is a String.
     */
    private int rating;
    private String toStatus;
    private String membersDecisionId;
    /**
     * The is... fields hold the sender's needs as strings, and this class does not interpret their
     * values.
     */
    private String isPragnant;
    private String isLuggage;
    private String isShoulderBag;
    private String isTrolleyBag;
    private String isSuitcase;
    private String isHandBag;
    private String isHandicap;
    /**
     * rideId and the four fields after it describe the ride the request concerns, separately from
     * the pool in poolId.
     */
    private String rideId;
    private String source;
    private String destination;
    private String rideDate;
    private String rideTime;

    /**
     * Takes 27 positional arguments in field order, 26 Strings and one int (rating). Swapped
     * String arguments still compile, so callers must keep this exact order.
     */
    public InviteReceivedBean(String poolRequestId, String fromId, String toId, String fromType, String toType,
            String requestType, String poolId, String fromStatus, String name, String gender, String age,
            String profileImage, int rating, String toStatus, String membersDecisionId, String isPragnant,
            String isLuggage, String isShoulderBag, String isTrolleyBag, String isSuitcase, String isHandBag,
            String isHandicap, String rideId, String source, String destination, String rideDate, String rideTime) {
        this.poolRequestId = poolRequestId;
        this.fromId = fromId;
        this.toId = toId;
        this.fromType = fromType;
        this.toType = toType;
        this.requestType = requestType;
        this.poolId = poolId;
        this.fromStatus = fromStatus;
        this.name = name;
        this.gender = gender;
        this.age = age;
        this.profileImage = profileImage;
        this.rating = rating;
        this.toStatus = toStatus;
        this.membersDecisionId = membersDecisionId;
        this.isPragnant = isPragnant;
        this.isLuggage = isLuggage;
        this.isShoulderBag = isShoulderBag;
        this.isTrolleyBag = isTrolleyBag;
        this.isSuitcase = isSuitcase;
        this.isHandBag = isHandBag;
        this.isHandicap = isHandicap;
        this.rideId = rideId;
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

    public String getToStatus() {
        return toStatus;
    }

    /**
     * The only setter. It changes toStatus on the held object (the class comment gives "1"
     * accepted, "2" rejected) and sends nothing anywhere.
     */
    public void setToStatus(String toStatus) {
        this.toStatus = toStatus;
    }

    public String getMembersDecisionId() {
        return membersDecisionId;
    }

    public String getIsPragnant() {
        return isPragnant;
    }

    public String getIsLuggage() {
        return isLuggage;
    }

    public String getIsShoulderBag() {
        return isShoulderBag;
    }

    public String getIsTrolleyBag() {
        return isTrolleyBag;
    }

    public String getIsSuitcase() {
        return isSuitcase;
    }

    public String getIsHandBag() {
        return isHandBag;
    }

    public String getIsHandicap() {
        return isHandicap;
    }

    public String getRideId() {
        return rideId;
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
