/*
 * A serializable record of one ride. It holds text fields for the route, coordinates, date and
 * time, seats, luggage and preference flags, and price, plus a have-ride flag, a badge count, a
 * pool with its id, and a vehicle. It has one constructor, which takes every value except badge,
 * and each field is then read or replaced through its own getter and setter. Nearly every value is
 * a String, including seat counts, coordinates and yes/no flags, so callers parse them themselves.
 */
package com.app.pooligos.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; once fields change,
 * instances serialized earlier no longer deserialize.
 */
@SuppressWarnings("serial")
public class RideBean implements Serializable {

    String totalPrice = "0";

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getIsIntercity() {
        return isIntercity;
    }

    public void setIsIntercity(String isIntercity) {
        this.isIntercity = isIntercity;
    }

    private String isIntercity;

    public String getIsLuggage() {
        return isLuggage;
    }

    public void setIsLuggage(String isLuggage) {
        this.isLuggage = isLuggage;
    }

    private String isLuggage;
    /**
     * badge is the one field the constructor leaves alone, so every instance starts at 0 until
     * setBadge is called.
     */
    private int badge=0;
	public int getBadge() {
		return badge;
	}

	public void setBadge(int badge) {
		this.badge = badge;
	}

	public boolean isHaveRide() {
		return isHaveRide;
	}

	public void setHaveRide(boolean isHaveRide) {
		this.isHaveRide = isHaveRide;
	}

	/**
	 * The only constructor assigns all of these, so the "0" and "" starting values are always
	 * replaced, with null if null is passed.
	 */
	String id, source, destination, isPragnant, rideDate, rideTime, luggCategory, vehicleId, totalSeats = "0",
			availableSeats = "0",sourceLatitude="",sourceLongitude="",destinationLatitude="",destinationLongitude="";
	
    public String getSourceLongitude() {
		return sourceLongitude;
	}

	public void setSourceLongitude(String sourceLongitude) {
		this.sourceLongitude = sourceLongitude;
	}

	public String getDestinationLatitude() {
		return destinationLatitude;
	}

	public void setDestinationLatitude(String destinationLatitude) {
		this.destinationLatitude = destinationLatitude;
	}

	public String getDestinationLongitude() {
		return destinationLongitude;
	}

	public void setDestinationLongitude(String destinationLongitude) {
		this.destinationLongitude = destinationLongitude;
	}

	public String getSourceLatitude() {
		return sourceLatitude;
	}

	public void setSourceLatitude(String sourceLatitude) {
		this.sourceLatitude = sourceLatitude;
	}

	/**
	 * This is kept apart from rideTime; the constructor fills each one from its own parameter.
	 */
	String rideTimed;

	public String getRideTimed() {
		return rideTimed;
	}

	public void setRideTimed(String rideTimed) {
		this.rideTimed = rideTimed;
	}

	private String shoulderBag, trolleyBag, suitcase, handBag, genderPrefrence;

	private boolean isHaveRide;

	/**
	 * The pool object and poolId are stored independently, and nothing here keeps poolId equal to
	 * any id held inside poolbean.
	 */
	private PoolBean poolbean;
	String poolId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getIsPragnant() {
		return isPragnant;
	}

	public void setIsPragnant(String isPragnant) {
		this.isPragnant = isPragnant;
	}

	public String getRideDate() {
		return rideDate;
	}

	public void setRideDate(String rideDate) {
		this.rideDate = rideDate;
	}

	public String getRideTime() {
		return rideTime;
	}

	public void setRideTime(String rideTime) {
		this.rideTime = rideTime;
	}

	public String getLuggCategory() {
		return luggCategory;
	}

	public void setLuggCategory(String luggCategory) {
		this.luggCategory = luggCategory;
	}

	public String getVehicleId() {
		return vehicleId;
	}

	public void setVehicleId(String vehicleId) {
		this.vehicleId = vehicleId;
	}

	public String getTotalSeats() {
		return totalSeats;
	}

	public void setTotalSeats(String totalSeats) {
		this.totalSeats = totalSeats;
	}

	public String getAvailableSeats() {
		return availableSeats;
	}

	public void setAvailableSeats(String availableSeats) {
		this.availableSeats = availableSeats;
	}

	public String getShoulderBag() {
		return shoulderBag;
	}

	public void setShoulderBag(String shoulderBag) {
		this.shoulderBag = shoulderBag;
	}

	public String getTrolleyBag() {
		return trolleyBag;
	}

	public void setTrolleyBag(String trolleyBag) {
		this.trolleyBag = trolleyBag;
	}

	public String getSuitcase() {
		return suitcase;
	}

	public void setSuitcase(String suitcase) {
		this.suitcase = suitcase;
	}

	public String getHandBag() {
		return handBag;
	}

	public void setHandBag(String handBag) {
		this.handBag = handBag;
	}

	public String getGenderPrefrence() {
		return genderPrefrence;
	}

	public void setGenderPrefrence(String genderPrefrence) {
		this.genderPrefrence = genderPrefrence;
	}

	public PoolBean getPoolbean() {
		return poolbean;
	}

	public void setPoolbean(PoolBean poolbean) {
		this.poolbean = poolbean;
	}

	/**
	 * Copies each argument into its field. Most parameters are Strings, so order matters: swapping
	 * sourceLatitude and sourceLongitude still compiles. bean goes into poolbean, and POOLid goes
	 * into poolId.
	 */
	public RideBean(String id, String source, String destination,
			String isPragnant, String rideDate, String rideTime,
			String luggCategory, String vehicleId, String totalSeats,
			String availableSeats, boolean isHaveRide,
			String sourceLatitude,String sourceLongitude,String destinationLatitude,String destinationLongitude , String rideTimed, String shoulderBag, String trolleyBag,
			String suitcase, String handBag, String genderPrefrence,
			PoolBean bean, String POOLid, RideVehicleBean carBean ,String isLuggage,String isIntercity , String totalPrice	) {
		super();
		this.id = id;
		this.source = source;
		this.destination = destination;
		this.isPragnant = isPragnant;
		this.rideDate = rideDate;
		this.rideTime = rideTime;
		this.luggCategory = luggCategory;
		this.vehicleId = vehicleId;
		this.totalSeats = totalSeats;
		this.availableSeats = availableSeats;
		this.isHaveRide = isHaveRide;
		
		this.sourceLatitude = sourceLatitude;
		this.sourceLongitude = sourceLongitude;
		this.destinationLatitude = destinationLatitude;
		this.destinationLongitude = destinationLongitude;
		
		this.rideTimed = rideTimed;
		this.shoulderBag = shoulderBag;
		this.trolleyBag = trolleyBag;
		this.suitcase = suitcase;
		this.handBag = handBag;
		this.genderPrefrence = genderPrefrence;
		this.poolbean = bean;
		poolId = POOLid;
		this.carBean = carBean;

		
		this.isLuggage = isLuggage;
		this.isIntercity = isIntercity;

        this.totalPrice = totalPrice;
	}

	/**
	 * setHaveRide and setIsHaveRide both write the same isHaveRide flag.
	 */
	public void setIsHaveRide(boolean isHaveRide)
	{
		this.isHaveRide = isHaveRide;
	}
	
	public String getPoolId() {
		return poolId;
	}

	public void setPoolId(String poolId) {
		this.poolId = poolId;
	}

	public RideVehicleBean getCarBean() {
		return carBean;
	}

	public void setCarBean(RideVehicleBean carBean) {
		this.carBean = carBean;
	}

	/**
	 * Serializing a RideBean also writes this field and poolbean, so when they are non-null their
	 * classes must be serializable, or writing throws NotSerializableException.
	 */
	RideVehicleBean carBean;
}
