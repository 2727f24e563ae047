/*
 * Stand-in for the WebEx XML API binding of the same name (the XMLBeans classes of the
 * meeting server's request schema): it holds the values a request is built from.
 */
package com.webex.schemas.x2002.x06.service.history;

/**
 * The sort order of a training session attendee history.
 */
public class OrderTCAttenHisType {

	private final java.util.List<OrderTCAttenHisByType> orderBy = new java.util.ArrayList<OrderTCAttenHisByType>();

	/** Adds a field the list is sorted by, after those added before. */
	public void addOrderBy(final OrderTCAttenHisByType field) {
		orderBy.add(field);
	}
}
