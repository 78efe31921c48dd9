/*
 * Declares seven private String fields with no accessors, and an empty constructor.
 */
package com.app.pooligos.model;

public class HomeDataBean {
	
	private String source,destination,journeyDate,journeyTime,totalSeats,availableSeats,id;

	public HomeDataBean()
	{
		
	}
}
