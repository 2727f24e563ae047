package com.lorlator.calendar;

/**
 * Thrown when a calendar (an instructor's, a room's) cannot be read or written by the user.
 */
public class CalendarAccessException extends Exception {

	/**
	 * Carries no message or cause; its type alone tells the failure.
	 */
	private static final long serialVersionUID = 1L;
}
