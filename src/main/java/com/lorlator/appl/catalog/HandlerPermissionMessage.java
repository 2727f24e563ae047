package com.lorlator.appl.catalog;

import java.text.MessageFormat;

/**
 * The message that the user may not use the export handler of a course's content.
 */
public class HandlerPermissionMessage {

	/** The message for the course of that id. */
	public String format(String courseId) {
		// A single quote added to this pattern must be doubled, since MessageFormat treats it as
		// an escape.
		return MessageFormat.format("You do not have permission to use the content type of course {0}.", courseId);
	}
}
