/*
 * Holds a ride's vehicle id, type, fuel, make, colour and number as a Serializable value with no
 * setters.
 */
package com.app.pooligos.model;

import java.io.Serializable;

/**
 * The vehicle of a ride on the home screen.
 */
@SuppressWarnings("serial")
public class RideVehicleBean implements Serializable {

    /**
     * All six fields are text and are copied unchanged from the first six constructor arguments;
     * the remaining arguments affect nothing in the bean.
     */
    private String vehicleId;
    private String vehicleType;
    private String fuelType;
    private String make;
    private String color;
    /**
     * The vehicle's number, which sits sixth in the constructor after colour.
     */
    private String number;

    /**
     * The last six arguments are empty in every caller and are not kept.
     */
    public RideVehicleBean(String vehicleId, String vehicleType, String fuelType, String make, String color,
            String number, String extra1, String extra2, String extra3, String extra4, String extra5, String extra6) {
        this.vehicleId = vehicleId;
        this.vehicleType = vehicleType;
        this.fuelType = fuelType;
        this.make = make;
        this.color = color;
        this.number = number;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public String getFuelType() {
        return fuelType;
    }

    public String getMake() {
        return make;
    }

    public String getColor() {
        return color;
    }

    public String getNumber() {
        return number;
    }
}
