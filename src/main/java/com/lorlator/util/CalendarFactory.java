package com.lorlator.util;

import java.util.Calendar;

/**
 * Makes a fresh calendar, set in the time zone and locale of whoever uses it
 * (the user, a locale, the server).
 */
public interface CalendarFactory
{
	/** A new calendar, set to now. */
	Calendar get();
}
