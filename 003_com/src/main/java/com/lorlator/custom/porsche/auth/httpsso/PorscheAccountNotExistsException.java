package com.lorlator.custom.porsche.auth.httpsso;

/**
 * Thrown when no account exists for the user being authenticated.
 */
public class PorscheAccountNotExistsException extends RuntimeException {
	/** serialVersionUID. */
	private static final long serialVersionUID = -3454292672344773941L;
	
	
	/**
	 * Constructor.
	 * 
	 * @param msg Exception message.
	 */
	protected PorscheAccountNotExistsException(final String msg) {
		super(msg);
	}
}
