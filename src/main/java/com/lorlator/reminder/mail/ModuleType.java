package com.lorlator.reminder.mail;

/**
 * How a competency record was given: through a course, or by hand.
 */
public enum ModuleType {
	/**
	 * Ordinals follow declaration order: COURSE is 0 and MANUAL is 1.
	 */
	COURSE, MANUAL
}
