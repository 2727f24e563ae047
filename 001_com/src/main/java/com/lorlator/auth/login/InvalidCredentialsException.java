/*
 * Checked exception for rejected credentials with one numeric code shared class-wide, set to 24 at
 * class load.
 */
package com.lorlator.auth.login;

public final class InvalidCredentialsException extends Exception {
	private static final long	serialVersionUID	= 1L;
	private static int			code;
	
	public static void setCode(int code) {
		InvalidCredentialsException.code = code;
	}
	
	public static int getCode() {
		return code;
	}
	
	public InvalidCredentialsException() {
		super();
	}
	
	static {
		if (getCode() == 0)
			setCode(24);
	}
	
	/**
	 * Yields 'N' only after setCode(0) resets the code.
	 */
	public static int checkCode() {
		int result = 0;
		if (getCode() == 0) 
			result = 'N';
		
		return result;
	}
}
