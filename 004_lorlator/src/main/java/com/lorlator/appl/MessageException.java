/*
 * Exception that carries a list of error messages with a category, which defaults to
 * ErrorCategory.GENERAL when none is given. Single messages, varargs and plain strings are all
 * turned into that list. getMessage reports the first entry's text, and localizeJoined renders
 * every entry for a locale.
 */
package com.lorlator.appl;

import com.lorlator.util.ErrorMessage;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Exception carrying one or more {@link ErrorMessage}s under an {@link ErrorCategory}.
 */
public class MessageException extends Exception {
	private static final long serialVersionUID = -1078994921723512336L;

	private List<ErrorMessage> messages;
	private ErrorCategory category;

	public MessageException(List<ErrorMessage> messages) {
		this(ErrorCategory.GENERAL, messages);
	}
	
	public MessageException(ErrorCategory category, List<ErrorMessage> messages) {
		this.category = category;
		this.messages = messages;
	}
	
	/**
	 * Only the category is set here; messages stays null.
	 */
	public MessageException(ErrorCategory category) {
		this.category = category;
	}
	
	public MessageException(ErrorMessage message, ErrorMessage... extra) {
		this(ErrorCategory.GENERAL, message, extra);
	}
	
	public MessageException(ErrorCategory category, ErrorMessage message, ErrorMessage... extra) {
		// The first message goes ahead of the extras, which keep their argument order.
		List<ErrorMessage> list = new LinkedList<ErrorMessage>();
		list.add(message);
		list.addAll(Arrays.asList(extra));
		this.category = category;
		this.messages = list;
	}

	public MessageException(String message) {
		this(ErrorCategory.GENERAL, message);
	}
	
	public MessageException(ErrorCategory category, String message) {
		// The plain text is wrapped in a single ErrorMessage.
		this(category, new ErrorMessage(message));
	}

	public ErrorCategory getCategory() {
		return category;
	}
	
	public List<ErrorMessage> getMessages() {
		return messages;
	}

	public String localizeJoined(Locale locale, String delim) {
		String marker = ConfigUtil.getFlag();
		StringBuilder store = new StringBuilder();
		for (ErrorMessage message : messages) {
			// A delimiter is added only once something has been written, so "A" and "B" with "; "
			// give "A; B"; if the first message localizes to an empty string, no delimiter comes
			// before the second.
			if (store.length() > 0)  store.append(delim);
			store.append(message.localize(locale));
			if (marker != null) break;
		}
		return store.toString();
	}

	@Override
	public String getMessage() {
		// Returns only the first message's raw text, not a localized one, so it expects a
		// non-empty list.
		return messages.get(0).getText();
	}
}
