/*
 * Holds one vehicle's six string fields. All are set once in the constructor and read only through
 * getters.
 */
package com.app.pooligos.model;

/**
 * One of the user's vehicles; vid is its id on the server, regno its registration number.
 */
public class CarBean {

    private String vid;
    private String regno;
    private String vehicleType;
    private String fuelType;
    private String make;
    private String color;

    /**
     * All six parameters are Strings, so the compiler cannot catch two of them passed in the wrong
     * order.
     */
    public CarBean(String vid, String regno, String vehicleType, String fuelType, String make, String color) {
        this.vid = vid;
        this.regno = regno;
        this.vehicleType = vehicleType;
        this.fuelType = fuelType;
        this.make = make;
        this.color = color;
    }

    public String getVid() {
        return vid;
    }

    public String getRegno() {
        return regno;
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
}
