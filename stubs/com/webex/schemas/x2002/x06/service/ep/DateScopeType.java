/*
 * Stand-in for the WebEx XML API binding of the same name (the XMLBeans classes of the
 * meeting server's request schema): it holds the values a request is built from.
 */
package com.webex.schemas.x2002.x06.service.ep;

import java.math.BigInteger;

/**
 * The range of start and end times the listed sessions fall in.
 */
public class DateScopeType {

	private boolean returnSpecifiedTimeZone;
	private String startDateStart;
	private String startDateEnd;
	private String endDateStart;
	private String endDateEnd;
	private BigInteger timeZoneID;

	public void setReturnSpecifiedTimeZone(final boolean returnSpecifiedTimeZone) {
		this.returnSpecifiedTimeZone = returnSpecifiedTimeZone;
	}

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

	public void setTimeZoneID(final BigInteger timeZoneID) {
		this.timeZoneID = timeZoneID;
	}
}
