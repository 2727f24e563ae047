/*
 * Stand-in for the WebEx XML API binding of the same name (the XMLBeans classes of the
 * meeting server's request schema): it holds the values a request is built from.
 */
package com.webex.schemas.x2002.x06.service.ep;

/**
 * The order of a session list.
 */
public class OrderType {

	private final java.util.List<OrderByType> orderBy = new java.util.ArrayList<OrderByType>();

	/** Adds a field the list is sorted by, after those added before. */
	public void addOrderBy(final OrderByType field) {
		orderBy.add(field);
	}
}
