/*
 * Stand-in for the WebEx XML API binding of the same name (the XMLBeans classes of the
 * meeting server's request schema): it holds the values a request is built from.
 */
package com.webex.schemas.x2002.x06.service.history;

import com.webex.schemas.x2002.x06.common.LstControlType;

/**
 * The request for the attendees of past meetings.
 */
public class LstmeetingattendeeHistory {

	private StartTimeValueType startTimeScope;
	private EndTimeScopeType endTimeScope;
	private LstControlType listControl;
	private OrderMCAttenHisType order;
	private long confID;
	private String confName;
	private boolean inclAudioOnly;
	private long meetingKey;

	public StartTimeValueType addNewStartTimeScope() {
		this.startTimeScope = new StartTimeValueType();
		return this.startTimeScope;
	}

	public EndTimeScopeType addNewEndTimeScope() {
		this.endTimeScope = new EndTimeScopeType();
		return this.endTimeScope;
	}

	public LstControlType addNewListControl() {
		this.listControl = new LstControlType();
		return this.listControl;
	}

	public OrderMCAttenHisType addNewOrder() {
		this.order = new OrderMCAttenHisType();
		return this.order;
	}

	public void setConfID(final long confID) {
		this.confID = confID;
	}

	public void setConfName(final String confName) {
		this.confName = confName;
	}

	public void setInclAudioOnly(final boolean inclAudioOnly) {
		this.inclAudioOnly = inclAudioOnly;
	}

	public void setMeetingKey(final long meetingKey) {
		this.meetingKey = meetingKey;
	}
}
