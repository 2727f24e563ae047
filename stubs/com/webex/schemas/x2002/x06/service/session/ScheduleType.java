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

	private final String[] startDateArray = new String[0];
	private final long duration = 0;
	private final long timeZoneID = 0;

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
