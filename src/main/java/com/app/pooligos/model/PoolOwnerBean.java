/*
 * Carries a pool owner's profile, membership flag, route coordinates, ride id and type, and
 * emergency contacts as a Serializable object with no setters. The contacts are given as a
 * JSONArray, stored as its text and reparsed into a fresh array by getEmergency.
 */
package com.app.pooligos.model;

import java.io.Serializable;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * The owner of a pool. The emergency contacts are kept as JSON text so the bean stays Serializable.
 */
@SuppressWarnings("serial")
public class PoolOwnerBean implements Serializable {

    private String userId;
    private String name;
    private String mobile;
    private String gender;
    private String age;
    private String profileImage;
    /**
     * An int here, whereas PoolMemberBean keeps its isMember as a String.
     */
    private int isMember;
    private String sourceLatitude;
    private String sourceLongitude;
    private String destinationLatitude;
    private String destinationLongitude;
    private String source;
    private String destination;
    private String ownerRideId;
    private String ownerRideType;
    private String emergency;

    /**
     * The emergency array must not be null: toString is called on it, so a null throws
     * NullPointerException and no bean is created.
     */
    public PoolOwnerBean(String userId, String name, String mobile, String gender, String age, String profileImage,
            int isMember, String sourceLatitude, String sourceLongitude, String destinationLatitude,
            String destinationLongitude, String source, String destination, String ownerRideId, String ownerRideType,
            JSONArray emergency) {
        this.userId = userId;
        this.name = name;
        this.mobile = mobile;
        this.gender = gender;
        this.age = age;
        this.profileImage = profileImage;
        this.isMember = isMember;
        this.sourceLatitude = sourceLatitude;
        this.sourceLongitude = sourceLongitude;
        this.destinationLatitude = destinationLatitude;
        this.destinationLongitude = destinationLongitude;
        this.source = source;
        this.destination = destination;
        this.ownerRideId = ownerRideId;
        this.ownerRideType = ownerRideType;
        // Because a null array stops construction here, the stored text is never null and
        // getEmergency needs no null check.
        this.emergency = emergency.toString();
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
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

    public int getIsMember() {
        return isMember;
    }

    public String getSourceLatitude() {
        return sourceLatitude;
    }

    public String getSourceLongitude() {
        return sourceLongitude;
    }

    public String getDestinationLatitude() {
        return destinationLatitude;
    }

    public String getDestinationLongitude() {
        return destinationLongitude;
    }

    public String getSource() {
        return source;
    }

    public String getDestination() {
        return destination;
    }

    public String getOwnerRideId() {
        return ownerRideId;
    }

    public String getOwnerRideType() {
        return ownerRideType;
    }

    /**
     * Rebuilt from its text each time, because a JSONArray is not Serializable.
     */
    public JSONArray getEmergency() {
        try {
            // A fresh array on every call; edits to it are not written back to the bean.
            return new JSONArray(emergency);
        } catch (JSONException e) {
            // Rethrows a parse failure as an unchecked exception so callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
