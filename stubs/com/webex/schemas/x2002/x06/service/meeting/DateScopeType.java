/*
 * Stand-in for the WebEx XML API binding of the same name (the XMLBeans classes of the
 * meeting server's request schema): it holds the values a request is built from.
 */
package com.webex.schemas.x2002.x06.service.meeting;

/**
 * The range the dates of the meetings listed fall in.
 */
public class DateScopeType {

	private String startDateStart;
	private String startDateEnd;
	private String endDateStart;
	private String endDateEnd;
	private long timeZoneID;

	public void setStartDateStart(final String startDateStart) {
		this.startDateStart = startDateStart;
	}

	public void setStartDateEnd(final String startDateEnd) {
		this.startDateEnd = startDateEnd;
	}

	public void setEndDateStart(final String endDateStart) {
		this.endDateStart = endDateStart;
	}

	public void setEndDateEnd(final String endDateEnd) {
		this.endDateEnd = endDateEnd;
	}

	public void setTimeZoneID(final long timeZoneID) {
		this.timeZoneID = timeZoneID;
	}
}
