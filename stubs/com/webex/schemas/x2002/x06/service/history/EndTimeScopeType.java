/*
 * Stand-in for the WebEx XML API binding of the same name (the XMLBeans classes of the
 * meeting server's request schema): it holds the values a request is built from.
 */
package com.webex.schemas.x2002.x06.service.history;

/**
 * The range the end times of the sessions listed fall in.
 */
public class EndTimeScopeType {

	private String sessionEndTimeStart;
	private String sessionEndTimeEnd;

	public void setSessionEndTimeStart(final String sessionEndTimeStart) {
		this.sessionEndTimeStart = sessionEndTimeStart;
	}

	public void setSessionEndTimeEnd(final String sessionEndTimeEnd) {
		this.sessionEndTimeEnd = sessionEndTimeEnd;
	}
}
