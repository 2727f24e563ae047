package com.lorlator.appl.catalog;

import java.text.MessageFormat;

/**
 * The message that the content of a course can't be exported with the handler its settings name.
 */
public class HandlerExportMessage {

	/** The message for the course of that id. */
	public String format(String courseId) {
		// A single quote added to this pattern must be doubled, since MessageFormat treats it as
		// an escape.
		return MessageFormat.format("The content of course {0} can not be exported with the selected type.", courseId);
	}
}
