/*
 * Checked exception that holds an ErrorCode, built only through its private constructor.
 */
package com.lorlator.core.error;

class ResolveException extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	final ErrorCode code;
	
	private ResolveException(final ErrorCode code) {
		
		super();
		this.code = code;
	}
	
}
