/*
 * A serializable record pairing a CabTypeEnum with a display name, estimated price and time as
 * text, a car name, an availability count and an integer cost. Its String fields start empty
 * rather than null. compareTo orders beans by cost alone, so sorting a list of them puts the
 * lowest cost first.
 */
package com.app.pooligos.model;

import com.app.pooligos.enums.CabTypeEnum;

import java.io.Serializable;

public class MotBean implements Serializable, Comparable<MotBean> {


	public CabTypeEnum getCabTypeEnum() {
		return cabTypeEnum;
	}

	public void setCabTypeEnum(CabTypeEnum cabTypeEnum) {
		this.cabTypeEnum = cabTypeEnum;
	}

	private CabTypeEnum cabTypeEnum;

	public String getEstimatedTime() {
		return estimatedTime;
	}

	public void setEstimatedTime(String estimatedTime) {
		this.estimatedTime = estimatedTime;
	}

	public String getLocalDisplayName() {
		return localDisplayName;
	}

	public void setLocalDisplayName(String localDisplayName) {
		this.localDisplayName = localDisplayName;
	}

	private String localDisplayName = "";
	private String estimatedPrice = "";
	private String estimatedTime = "";

	public String getEstimatedPrice() {
		return estimatedPrice;
	}

	public void setEstimatedPrice(String estimatedPrice) {
		this.estimatedPrice = estimatedPrice;
	}

	private int cost;

	/**
	 * Returns -1, 0 or 1 by cost only: cost 120 against 80 gives 1, and equal costs give 0 even
	 * when the names differ.
	 */
	@Override
	public int compareTo(MotBean bean) {
		return (this.cost == bean.cost ? 0 : (this.cost > bean.cost ? 1 : -1));
	}

	public int getCost() {
		return cost;
	}

	public void setCost(int cost) {
		this.cost = cost;
	}

	public int getAvailability() {
		return availability;
	}

	public void setAvailability(int availability) {
		this.availability = availability;
	}

	public String getCarName() {
		return carName;
	}

	public void setCarName(String carName) {
		this.carName = carName;
	}

	private int availability;
	private String carName = "";

}
