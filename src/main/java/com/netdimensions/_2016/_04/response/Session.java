package com.netdimensions._2016._04.response;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The response for one session: its id, the result and error, and the start and end of its
 * meeting as the meeting server schedules it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "sessionID", "result", "error", "startDate", "endDate" })
public class Session {

	// Each element is omitted when its field is null, so any subset of these may appear for a
	// session.
	@XmlElement(name = "SessionID")
	protected String sessionID;
	@XmlElement(name = "Result")
	protected Result result;
	@XmlElement(name = "Error")
	protected String error;
	// The dates are plain strings written as given, with no format check, unlike the dateTime
	// fields of the training record.
	@XmlElement(name = "StartDate")
	protected String startDate;
	@XmlElement(name = "EndDate")
	protected String endDate;

	public void setSessionID(String value) {
		this.sessionID = value;
	}

	public void setResult(Result value) {
		this.result = value;
	}

	public void setError(String value) {
		this.error = value;
	}

	public void setStartDate(String value) {
		this.startDate = value;
	}

	public void setEndDate(String value) {
		this.endDate = value;
	}
}
