/*
 * Carries one driver result from a search: the offered ride and its coordinates, distances, seats
 * and price, the driver's profile and rating, the route names, and a set of is* flags. Everything
 * is fixed at construction except isAlready, which has the class's only setter. Most values, seat
 * counts and price included, are kept as text.
 */
package com.app.pooligos.model;

import java.io.Serializable;

/**
 * A driver found by a search: the offered ride, its seats and price, and who offers it.
 */
@SuppressWarnings("serial")
public class SearchDriverBean implements Serializable {

    private String rideId;
    private String userId;
    private String userName;
    private String gender;
    private String userAge;
    private String profileImage;
    /**
     * Text distances to the search's source and destination, kept apart from the numeric distance
     * field.
     */
    private String sourceDistance;
    private String destinationDistance;
    private String sourceLatitude;
    private String sourceLongitude;
    private String destinationLatitude;
    private String destinationLongitude;
    /**
     * Both seat values are Strings, so a caller must parse them before doing arithmetic with them.
     */
    private String noOfSeats;
    private String pendingSeats;
    private String rate;
    /**
     * Numeric, unlike sourceDistance and destinationDistance.
     */
    private int distance;
    private int rating;
    /**
     * The only field with a setter, so a list can update it in place after the bean is built.
     */
    private int isAlready;
    private String source;
    private String destination;
    /**
     * The is* fields are kept as text as passed in, not as booleans.
     */
    private String isPragnant;
    private String isLuggage;
    private String isShoulderBag;
    private String isTrolleyBag;
    private String isSuitcase;
    private String isHandBag;
    private String isHandicap;

    /**
     * rate is the ride's total price (the search's total_price).
     */
    public SearchDriverBean(String rideId, String userId, String userName, String gender, String userAge,
            String profileImage, String sourceDistance, String destinationDistance, String sourceLatitude,
            String sourceLongitude, String destinationLatitude, String destinationLongitude, String noOfSeats,
            String pendingSeats, String rate, int distance, int rating, int isAlready, String source,
            String destination, String isPragnant, String isLuggage, String isShoulderBag, String isTrolleyBag,
            String isSuitcase, String isHandBag, String isHandicap) {
        // Copies the twenty-seven arguments positionally with no checks; they run from ride and
        // user data through seats, price, distance, rating and isAlready to the route and the
        // seven is* flags.
        this.rideId = rideId;
        this.userId = userId;
        this.userName = userName;
        this.gender = gender;
        this.userAge = userAge;
        this.profileImage = profileImage;
        this.sourceDistance = sourceDistance;
        this.destinationDistance = destinationDistance;
        this.sourceLatitude = sourceLatitude;
        this.sourceLongitude = sourceLongitude;
        this.destinationLatitude = destinationLatitude;
        this.destinationLongitude = destinationLongitude;
        this.noOfSeats = noOfSeats;
        this.pendingSeats = pendingSeats;
        this.rate = rate;
        this.distance = distance;
        this.rating = rating;
        this.isAlready = isAlready;
        this.source = source;
        this.destination = destination;
        this.isPragnant = isPragnant;
        this.isLuggage = isLuggage;
        this.isShoulderBag = isShoulderBag;
        this.isTrolleyBag = isTrolleyBag;
        this.isSuitcase = isSuitcase;
        this.isHandBag = isHandBag;
        this.isHandicap = isHandicap;
    }

    public String getRideId() {
        return rideId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getGender() {
        return gender;
    }

    public String getUserAge() {
        return userAge;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public String getSourceDistance() {
        return sourceDistance;
    }

    public String getDestinationDistance() {
        return destinationDistance;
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

    public String getNoOfSeats() {
        return noOfSeats;
    }

    public String getPendingSeats() {
        return pendingSeats;
    }

    public String getRate() {
        return rate;
    }

    public int getDistance() {
        return distance;
    }

    public int getRating() {
        return rating;
    }

    public int getIsAlready() {
        return isAlready;
    }

    /**
     * Changes the bean in place, so every holder of this same object sees the new value.
     */
    public void setIsAlready(int isAlready) {
        this.isAlready = isAlready;
    }

    public String getSource() {
        return source;
    }

    public String getDestination() {
        return destination;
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
}
