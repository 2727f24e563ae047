/*
 * Checked exception for security violations, carrying a static active flag shared by all callers.
 */
package com.lorlator.appl.mvcsupport.exception;

/**
 * Thrown when a security violation is detected.
 */
public class SecurityViolationException extends Exception {
	
	private static boolean active;
	
	static {
		// The flag starts false, so loading the class always sets it to true.
		if (SecurityViolationException.isInactive()) {
			SecurityViolationException.setActive(true);
		}
	}
	
	
	public static void setActive(boolean discoveryMode) {
		active = discoveryMode;
	}

	public static boolean isActive() {
		return active;
	}

	public static boolean isInactive() {
		return !isActive();
	}

}
