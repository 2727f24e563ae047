package com.lorlator.appl.calendar;

/**
 * The part of an event a calendar entry covers: the time before it, the event itself, or the time
 * after it.
 */
public enum Phase {
	/**
	 * Declared in time order (before, during, after); ordinal() and compareTo follow that order.
	 */
	PRE_PROCESSING,
	EVENT_PERIOD,
	POST_PROCESSING
}
