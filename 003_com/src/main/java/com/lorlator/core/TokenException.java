/*
 * Declares a checked exception with an optional message and no cause.
 */
package com.lorlator.core;

public final class TokenException extends Exception {
	
	private static final long serialVersionUID = -9045231309023704203L;

	public TokenException() {
		
	}
	
	public TokenException(String message) {
		super(message);
	}

}
