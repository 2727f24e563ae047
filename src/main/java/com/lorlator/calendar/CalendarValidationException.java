package com.lorlator.calendar;

/**
 * Thrown when the dates or times given for a calendar entry do not hold together.
 */
public class CalendarValidationException extends Exception {

	/**
	 * Carries no message or cause; its type alone tells the failure.
	 */
	private static final long serialVersionUID = 1L;
}
