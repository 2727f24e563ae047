/*
 * Stand-in for the WebEx XML API binding of the same name (the XMLBeans classes of the
 * meeting server's request schema): it holds the values a request is built from.
 */
package com.webex.schemas.x2002.x06.service.session;

/**
 * The sort order of a session list.
 */
public class OrderTrackingType {

	private final java.util.List<OrderByTrackingType> orderBy = new java.util.ArrayList<OrderByTrackingType>();

	/** Adds a field the list is sorted by, after those added before. */
	public void addOrderBy(final OrderByTrackingType field) {
		orderBy.add(field);
	}
}
