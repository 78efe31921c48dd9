/*
 * Holds one notification's ride route, date and time, the other person's name and picture, and the
 * message and type, all fixed at construction since the class has no setters.
 */
package com.app.pooligos.model;

/**
 * One entry of the notification list; notificationCreated is the time it was made.
 */
public class NotificationBean {

    private String source;
    private String destination;
    private String name;
    private String profileImage;
    private String rideDate;
    private String rideTime;
    private String message;
    private String type;
    /**
     * A long, unlike the text fields, so it can be compared or sorted numerically.
     */
    private long notificationCreated;

    /**
     * Copies the nine arguments in order without checks; a null passes straight through to the
     * matching getter.
     */
    public NotificationBean(String source, String destination, String name, String profileImage, String rideDate,
            String rideTime, String message, String type, long notificationCreated) {
        this.source = source;
        this.destination = destination;
        this.name = name;
        this.profileImage = profileImage;
        this.rideDate = rideDate;
        this.rideTime = rideTime;
        this.message = message;
        this.type = type;
        this.notificationCreated = notificationCreated;
    }

    public String getSource() {
        return source;
    }

    public String getDestination() {
        return destination;
    }

    public String getName() {
        return name;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public String getRideDate() {
        return rideDate;
    }

    public String getRideTime() {
        return rideTime;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    public long getNotificationCreated() {
        return notificationCreated;
    }
}
