/*
 * Declares a checked exception with an optional message and no cause.
 */
package com.lorlator.core;

public final class SessionException extends Exception { 

	private static final long serialVersionUID = -3445669531516262221L;

	public SessionException() {
		
	}
	
	public SessionException(String s) {
		super(s);
	}
}
