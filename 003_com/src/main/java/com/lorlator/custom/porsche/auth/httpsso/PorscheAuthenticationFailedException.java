package com.lorlator.custom.porsche.auth.httpsso;

/**
 * Thrown when a user cannot be authenticated.
 */
public class PorscheAuthenticationFailedException extends RuntimeException {
	/** serialVersionUID. */
	private static final long serialVersionUID = 6424844169494781399L;
	
	
	/**
	 * Constructor.
	 * 
	 * @param msg Exception message.
	 */
	protected PorscheAuthenticationFailedException(final String msg) {
		super(msg);
	}
}
