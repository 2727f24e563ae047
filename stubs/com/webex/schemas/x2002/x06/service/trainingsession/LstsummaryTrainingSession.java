/*
 * Stand-in for the WebEx XML API binding of the same name (the XMLBeans classes of the
 * meeting server's request schema): it holds the values a request is built from.
 */
package com.webex.schemas.x2002.x06.service.trainingsession;

import com.webex.schemas.x2002.x06.common.LstControlType;
import com.webex.schemas.x2002.x06.service.session.DateScopeType;
import com.webex.schemas.x2002.x06.service.session.OrderTrackingType;

/**
 * The request for a summary list of training sessions.
 */
public class LstsummaryTrainingSession {

	private DateScopeType dateScope;
	private LstControlType listControl;
	private OrderTrackingType order;
	private String hostWebExID;
	private long sessionKey;

	public DateScopeType addNewDateScope() {
		this.dateScope = new DateScopeType();
		return this.dateScope;
	}

	public LstControlType addNewListControl() {
		this.listControl = new LstControlType();
		return this.listControl;
	}

	public OrderTrackingType addNewOrder() {
		this.order = new OrderTrackingType();
		return this.order;
	}

	public void setHostWebExID(final String hostWebExID) {
		this.hostWebExID = hostWebExID;
	}

	public void setSessionKey(final long sessionKey) {
		this.sessionKey = sessionKey;
	}
}
