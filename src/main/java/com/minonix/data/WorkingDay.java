/*
 * Immutable record of one weekday's working window, set once by the constructor and read through
 * getters.
 */
package com.minonix.data;

public class WorkingDay {

	//********************************************************
	//** METHODS  
	//********************************************************

	// day as Joda's day of week: 1 Monday to 7 Sunday
	public WorkingDay(int day, int startHour, int startMin, int endHour, int endMin) {
		// Values are stored as given, with no range or order check on any field.
		super();
		this.day = day;
		this.startHour = startHour;
		this.startMin = startMin;
		this.endHour = endHour;
		this.endMin = endMin;
	}

	public int getDay() {
		return day;
	}

	public int getStartHour() {
		return startHour;
	}

	public int getStartMin() {
		return startMin;
	}

	public int getEndHour() {
		return endHour;
	}

	public int getEndMin() {
		return endMin;
	}

	//********************************************************
	//** FIELDS
	//********************************************************
	private int day;
	/**
	 * Times are split into hour and minute, so 9:30 to 17:00 gives startHour 9, startMin 30,
	 * endHour 17, endMin 0.
	 */
	private int startHour;
	private int startMin;
	private int endHour;
	private int endMin;
}
