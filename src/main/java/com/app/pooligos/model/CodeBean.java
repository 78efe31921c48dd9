/*
 * Holds the country name and code passed to the constructor, plus a CarBean set and read through
 * its accessors.
 */
package com.app.pooligos.model;

public class CodeBean {

	CarBean	Carbean;
	public String countryName,countryCode;
	public CodeBean(String countryName,String countryCode,CarBean carBean)
	{
		this.countryName=countryName;
		this.countryCode=countryCode;
	}
	public CarBean getCarbean() {
		return Carbean;
	}
	public void setCarbean(CarBean carbean) {
		Carbean = carbean;
	}
}
