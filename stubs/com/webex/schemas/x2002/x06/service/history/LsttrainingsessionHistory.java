/*
 * Stand-in for the WebEx XML API binding of the same name (the XMLBeans classes of the
 * meeting server's request schema): it holds the values a request is built from.
 */
package com.webex.schemas.x2002.x06.service.history;

import com.webex.schemas.x2002.x06.common.LstControlType;

/**
 * The request for past training sessions.
 */
public class LsttrainingsessionHistory {

	private StartTimeScopeType startTimeScope;
	private EndTimeScopeType endTimeScope;
	private LstControlType listControl;
	private OrderTCHisType order;
	private long confID;
	private String confName;
	private String hostWebExID;
	private long sessionKey;

	public StartTimeScopeType addNewStartTimeScope() {
		this.startTimeScope = new StartTimeScopeType();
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

	public OrderTCHisType addNewOrder() {
		this.order = new OrderTCHisType();
		return this.order;
	}

	public void setConfID(final long confID) {
		this.confID = confID;
	}

	public void setConfName(final String confName) {
		this.confName = confName;
	}

	public void setHostWebExID(final String hostWebExID) {
		this.hostWebExID = hostWebExID;
	}

	public void setSessionKey(final long sessionKey) {
		this.sessionKey = sessionKey;
	}
}
