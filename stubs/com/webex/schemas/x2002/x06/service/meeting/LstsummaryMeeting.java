/*
 * Stand-in for the WebEx XML API binding of the same name (the XMLBeans classes of the
 * meeting server's request schema): it holds the values a request is built from.
 */
package com.webex.schemas.x2002.x06.service.meeting;

import com.webex.schemas.x2002.x06.common.LstControlType;

/**
 * The request for a summary list of meetings.
 */
public class LstsummaryMeeting {

	private DateScopeType dateScope;
	private LstControlType listControl;
	private OrderType order;
	private String hostWebExID;
	private long meetingKey;

	public DateScopeType addNewDateScope() {
		this.dateScope = new DateScopeType();
		return this.dateScope;
	}

	public LstControlType addNewListControl() {
		this.listControl = new LstControlType();
		return this.listControl;
	}

	public OrderType addNewOrder() {
		this.order = new OrderType();
		return this.order;
	}

	public void setHostWebExID(final String hostWebExID) {
		this.hostWebExID = hostWebExID;
	}

	public void setMeetingKey(final long meetingKey) {
		this.meetingKey = meetingKey;
	}
}
