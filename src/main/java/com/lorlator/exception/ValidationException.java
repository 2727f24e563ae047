package com.lorlator.exception;

import com.lorlator.core.CoreException;
import com.lorlator.util.ErrorMessage;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Input that breaks a rule: a message, or the errors found, by the field they concern.
 */
public class ValidationException extends CoreException {

	private static final long serialVersionUID = -3170640611423465114L;

	private final Map<String, ErrorMessage> errors;

	public ValidationException() {
		this.errors = Collections.emptyMap();
	}

	public ValidationException(String message) {
		super(message);
		this.errors = Collections.emptyMap();
	}

	public ValidationException(Map<String, ErrorMessage> errors) {
		// The message lists the fields with errors, e.g. [title, code]; an empty map gives no
		// message.
		super(errors.isEmpty() ? null : errors.keySet().toString());
		// Copied in the given map's order and read-only, so later changes to the caller's map do
		// not show.
		this.errors = Collections.unmodifiableMap(new LinkedHashMap<>(errors));
	}

	/** The errors by field; empty when the exception carries a message only. */
	public Map<String, ErrorMessage> getErrors() {
		return errors;
	}
}
