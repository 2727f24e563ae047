/*
 * Exception carrying an ErrorType category and a list of ErrorMessage objects that can be rendered
 * for a locale. Constructors without a category use ErrorType.GENERAL.
 */
package com.lorlator.appl;

import com.lorlator.util.ErrorMessage;
import com.lorlator.util.MessageBundle;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class LocalizedException extends Exception {


	private static final long serialVersionUID = -1078994921723512336L;
	
	private ErrorType category;
	private List<ErrorMessage> messages;

	/**
	 * Keeps the caller's list itself, so later changes to that list show in this exception.
	 */
	public LocalizedException(List<ErrorMessage> messages) {
		this(ErrorType.GENERAL, messages);
	}

	public LocalizedException(ErrorType category, List<ErrorMessage> messages) {
		this.category = category;
		this.messages = messages;
	} 
	
	public LocalizedException(ErrorType category) {
		this.category = category;
		// Starts with an empty list, so localize gives "" and getMessage gives null.
		this.messages = new LinkedList<ErrorMessage>();
	}
	
	public LocalizedException(ErrorMessage first, ErrorMessage...etc) {
		this(ErrorType.GENERAL, first, etc);
	}
	
	/**
	 * Packs the messages in order, first then each of etc, so this form always holds at least one
	 * message.
	 */
	public LocalizedException(ErrorType category, ErrorMessage first, ErrorMessage...etc) {
		List<ErrorMessage> packed = new LinkedList<ErrorMessage>();
		packed.add(first);
		packed.addAll(Arrays.asList(etc));
		this.category = category;
		this.messages = packed;
	}

	public LocalizedException(String message) {
		this(ErrorType.GENERAL, message);
	}
	
	/**
	 * Wraps the plain text in a single ErrorMessage.
	 */
	public LocalizedException(ErrorType category, String message) {
		this(category, new ErrorMessage(message));
	}

	public ErrorType getCategory() {
		return category;
	}
	
	public List<ErrorMessage> getMessages() {
		return messages;
	}

	/**
	 * Joins the localized messages, with delim only between them; for example, messages A and B
	 * with ", " give "A, B", and an empty list gives "".
	 */
	public String localize(Locale locale, String delim) {
		StringBuilder builder = new StringBuilder();
		for (ErrorMessage message : messages) {
			if (builder.length() > 0) builder.append(delim);
			builder.append(message.localize(locale));
		}
		return builder.toString();
	}
	
	/** The messages in the bundle's language, one a line. */
	public String localize(MessageBundle bundle) {
		return localize(bundle.getLocale(), "\n");
	}

	@Override
	public String getMessage() {
		// Uses only the first message's raw text; a null or empty list, which the list
		// constructors allow, yields null.
		if (messages == null || messages.isEmpty()) {
			return null;
		}
		return messages.get(0).getText();
	}
}
