package com.lorlator.util;

import java.io.Serializable;

/**
 * The calendar a date field opens: the script the field runs when clicked.
 */
public class CalendarConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The script is kept as given. This class only carries it.
	 */
	private final String script;

	public CalendarConfig(final String script) {
		this.script = script;
	}

	public String getScript() {
		return script;
	}
}
