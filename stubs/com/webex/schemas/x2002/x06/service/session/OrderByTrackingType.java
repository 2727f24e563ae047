/*
 * Stand-in for the WebEx XML API binding of the same name (the XMLBeans classes of the
 * meeting server's request schema): it holds the values a request is built from.
 */
package com.webex.schemas.x2002.x06.service.session;

/**
 * The fields a list of sessions can be sorted by.
 */
public enum OrderByTrackingType {
	STARTTIME
}
