package com.lorlator.custom.porsche.auth.httpsso;

/**
 * Thrown when only native login is allowed.
 */
public class PorscheNativeLoginOnlyException extends RuntimeException {
	/** serialVersionUID. */
	private static final long serialVersionUID = -6811290153382924310L;
	
	
	/**
	 * Constructor.
	 * 
	 * @param msg Exception message.
	 */
	protected PorscheNativeLoginOnlyException(final String msg) {
		super(msg);
	}
}
