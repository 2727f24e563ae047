package com.lorlator.util;

import java.util.Locale;

/**
 * A date input of a report form, which renders itself in the user's calendar and language.
 */
public interface DateField
{
	/** The value the hidden year, month and day fields of a date selector take where no date is given. */
	int UNSET = -1;

	/**
	 * The HTML of the input; the two flags are passed through from the form to the widget.
	 */
	String toHtml(CalendarFactory calendar, Locale locale, boolean editable, boolean required);
}
