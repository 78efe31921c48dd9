/*
 * Carries one pool member's request and membership state, profile, route coordinates and ride, for
 * passing between screens as a Serializable object. Two constructors differ only in whether
 * emergency contacts are given; the three-argument chain means both fill the same plain fields.
 * Only feedbackSubmitted and ratings can change after construction, through their setters.
 * Emergency contacts go in as a JSONArray, are stored as its text, and come back out as a newly
 * parsed array on every getEmergency call.
 */
package com.app.pooligos.model;

import java.io.Serializable;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * A pool member as the home screen and the rating screens show it; ratings is the rating the user gives them.
 * The emergency contacts are kept as JSON text so the bean stays Serializable.
 */
@SuppressWarnings("serial")
public class PoolMemberBean implements Serializable {

    private String requestType;
    private String isMember;
    private String userId;
    private String name;
    private String mobile;
    private String gender;
    private String age;
    private String profileImage;
    private String sourceLatitude;
    private String sourceLongitude;
    private String destinationLatitude;
    private String destinationLongitude;
    private String source;
    private String destination;
    private String rideId;
    private String rideType;
    /**
     * One of only two mutable fields; setFeedbackSubmitted lets a screen mark the member once
     * feedback has been sent.
     */
    private boolean feedbackSubmitted;
    /**
     * The JSON text of the emergency contacts, or null when the shorter constructor built the
     * bean.
     */
    private String emergency;
    /**
     * Not set by either constructor, so it reads 0 until setRatings is called.
     */
    private float ratings;

    public PoolMemberBean(String requestType, String isMember, String userId, String name, String mobile,
            String gender, String age, String profileImage, String sourceLatitude, String sourceLongitude,
            String destinationLatitude, String destinationLongitude, String source, String destination, String rideId,
            String rideType, boolean feedbackSubmitted, JSONArray emergency) {
        // Delegates first so every plain field is set the same way in both constructors; only the
        // emergency text is added here.
        this(requestType, isMember, userId, name, mobile, gender, age, profileImage, sourceLatitude, sourceLongitude,
                destinationLatitude, destinationLongitude, source, destination, rideId, rideType, feedbackSubmitted);
        // The array must not be null, because toString is called on it and would throw
        // NullPointerException.
        this.emergency = emergency.toString();
    }

    /**
     * Without emergency contacts, for a member known only by name and picture.
     */
    public PoolMemberBean(String requestType, String isMember, String userId, String name, String mobile,
            String gender, String age, String profileImage, String sourceLatitude, String sourceLongitude,
            String destinationLatitude, String destinationLongitude, String source, String destination, String rideId,
            String rideType, boolean feedbackSubmitted) {
        this.requestType = requestType;
        this.isMember = isMember;
        this.userId = userId;
        this.name = name;
        this.mobile = mobile;
        this.gender = gender;
        this.age = age;
        this.profileImage = profileImage;
        this.sourceLatitude = sourceLatitude;
        this.sourceLongitude = sourceLongitude;
        this.destinationLatitude = destinationLatitude;
        this.destinationLongitude = destinationLongitude;
        this.source = source;
        this.destination = destination;
        this.rideId = rideId;
        this.rideType = rideType;
        this.feedbackSubmitted = feedbackSubmitted;
    }

    public String getRequestType() {
        return requestType;
    }

    public String getIsMember() {
        return isMember;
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

    public String getRideId() {
        return rideId;
    }

    public String getRideType() {
        return rideType;
    }

    public boolean isFeedbackSubmitted() {
        return feedbackSubmitted;
    }

    public void setFeedbackSubmitted(boolean feedbackSubmitted) {
        this.feedbackSubmitted = feedbackSubmitted;
    }

    public float getRatings() {
        return ratings;
    }

    public void setRatings(float ratings) {
        this.ratings = ratings;
    }

    /**
     * Rebuilt from its text each time, because a JSONArray is not Serializable; null if none was given.
     */
    public JSONArray getEmergency() {
        // Only the shorter constructor leaves the text null, so that case returns null rather than
        // an empty array.
        if (emergency == null) {
            return null;
        }
        try {
            // Each call parses a fresh array, so changes made to a returned array are not stored
            // in the bean.
            return new JSONArray(emergency);
        } catch (JSONException e) {
            // Turns the checked JSONException into an unchecked one so callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
