package com.lorlator.appl.course;

import com.lorlator.appl.MessageException;
import com.lorlator.util.ErrorMessage;

/**
 * Wraps an ErrorMessage so callers can read both the rendered text and the structured detail it
 * came from.
 */
public class CourseException extends MessageException {

	private static final long serialVersionUID = 1L;

	private final ErrorMessage detail;

	public CourseException(ErrorMessage detail) {
		super(detail.getMessage());
		this.detail = detail;
	}

	public CourseException(String message, Object... arguments) {
		// Message and arguments are bundled into an ErrorMessage, whose rendered text becomes
		// the exception message.
		this(new ErrorMessage(message, arguments));
	}

	public ErrorMessage getDetail() {
		return detail;
	}

}
