/*
 * Stand-in for the WebEx XML API binding of the same name (the XMLBeans classes of the
 * meeting server's request schema): it holds the values a request is built from.
 */
package com.webex.schemas.x2002.x06.service.user;

/**
 * The request that changes a user of the meeting server.
 */
public class SetUser {

	private String webExId;
	private String active;

	public void setWebExId(final String webExId) {
		this.webExId = webExId;
	}

	public void setActive(final String active) {
		this.active = active;
	}
}
