package com.lorlator.appl.course;

import com.lorlator.appl.MessageException;
import com.lorlator.util.FormattedMessage;

/**
 * Wraps a FormattedMessage so callers can read both the rendered text and the structured detail it
 * came from.
 */
public class CourseException extends MessageException {

	private static final long serialVersionUID = 1L;

	private final FormattedMessage detail;

	public CourseException(FormattedMessage detail) {
		super(detail.getMessage());
		this.detail = detail;
	}

	public CourseException(String message, Object... arguments) {
		// Message and arguments are bundled into a FormattedMessage, whose rendered text becomes
		// the exception message.
		this(new FormattedMessage(message, arguments));
	}

	public FormattedMessage getDetail() {
		return detail;
	}

}
