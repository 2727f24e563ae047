/*
 * Stand-in for the WebEx XML API binding of the same name (the XMLBeans classes of the
 * meeting server's request schema): it holds the values a request is built from.
 */
package com.webex.schemas.x2002.x06.service.history;

/**
 * The range the start times of the meetings listed fall in.
 */
public class StartTimeValueType {

	private String sessionStartTimeStart;
	private String sessionStartTimeEnd;

	public void setSessionStartTimeStart(final String sessionStartTimeStart) {
		this.sessionStartTimeStart = sessionStartTimeStart;
	}

	public void setSessionStartTimeEnd(final String sessionStartTimeEnd) {
		this.sessionStartTimeEnd = sessionStartTimeEnd;
	}
}
