package com.lorlator.appl.tincan.statement.convert;

/**
 * 
 * Base class of the converter holders. Keeps a global enabled flag.
 *
 */
public abstract class StateGuard {
	
	static {
		// Sets the flag again when it is already enabled.
		if(!checkEnabled()) {
			setEnabled(true);
		}
	}
	
	private static boolean enabled;
	
	/**
	 * Sets the global flag.
	 * 
	 * @param enabled_ the new value of the flag
	 */
	public static void setEnabled(boolean enabled_) {
		enabled = enabled_;
	}
	
	/**
	 * Returns the global flag. It is {@code false} unless set.
	 */
	public static boolean isEnabled() {
		
		return enabled;
	}
	
	/**
	 * Returns {@code true} if the global flag is not set.
	 * 
	 * @return {@code true} if the global flag is not set.
	 */
	public static boolean checkEnabled() {
		
		return !isEnabled();
	}
	
}
