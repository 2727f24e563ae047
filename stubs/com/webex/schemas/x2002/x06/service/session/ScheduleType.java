/*
 * Stand-in for the WebEx XML API binding of the same name (the XMLBeans classes of the
 * meeting server's session schema): it holds the schedule values a response carries.
 */
package com.webex.schemas.x2002.x06.service.session;

/**
 * When a session takes place: its start dates, its length in minutes and the server's id of
 * its time zone.
 */
public class ScheduleType {

	private final String[] startDateArray;
	private final long duration;
	private final long timeZoneID;

	public ScheduleType() {
		this(new String[0], 0, 0);
	}

	/** The schedule of the start dates, length and time zone id a response gives. */
	public ScheduleType(String[] startDateArray, long duration, long timeZoneID) {
		this.startDateArray = startDateArray.clone();
		this.duration = duration;
		this.timeZoneID = timeZoneID;
	}

	public String[] getStartDateArray() {
		return startDateArray.clone();
	}

	public long getDuration() {
		return duration;
	}

	public long getTimeZoneID() {
		return timeZoneID;
	}
}
