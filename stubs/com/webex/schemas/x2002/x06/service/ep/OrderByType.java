/*
 * Stand-in for the WebEx XML API binding of the same name (the XMLBeans classes of the
 * meeting server's request schema): it holds the values a request is built from.
 */
package com.webex.schemas.x2002.x06.service.ep;

/**
 * The fields a session list can be sorted by.
 */
public enum OrderByType {
	STARTTIME
}
