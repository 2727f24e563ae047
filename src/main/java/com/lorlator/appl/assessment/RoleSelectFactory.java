package com.lorlator.appl.assessment;

/**
 * How often review reminders are sent; once when none is chosen.
 */
public enum RoleSelectFactory {
	/**
	 * The only frequency, and the one used when none is chosen.
	 */
	ONCE
}
