/*
 * Stand-in for the WebEx XML API binding of the same name (the XMLBeans classes of the
 * meeting server's request schema): it holds the values a request is built from.
 */
package com.webex.schemas.x2002.x06.common;

import java.math.BigInteger;

/**
 * How many records a list request returns at most.
 */
public class LstControlType {

	/**
	 * Unlike XMLBeans, no getter: the value is only stored.
	 */
	private BigInteger maximumNum;

	public void setMaximumNum(final BigInteger maximumNum) {
		this.maximumNum = maximumNum;
	}
}
