/*
 * Checked exception that keeps a message and a detail string in its own fields; no message reaches
 * the superclass, so getMessage is overridden to return the stored one.
 */
package com.lorlator.appl.user.model;

public class UserException extends Exception
{
	private static final long serialVersionUID = -3919139302213656732L;
	private final String	 message, detail;

	public UserException(String message, String detail)
	{
		this.message = message;
		this.detail = detail;
	}

	@Override
	public String getMessage() {
		return this.message;
	}

	public String getDetail() {
		return this.detail;
	}
}
