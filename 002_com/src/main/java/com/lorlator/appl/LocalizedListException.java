/*
 * LocalizedException subtype with category GENERAL, built from a list or from one or more
 * messages; it adds no state or behavior.
 */
package com.lorlator.appl;

import com.lorlator.util.ErrorMessage;

import java.util.List;

public class LocalizedListException extends LocalizedException {

	private static final long serialVersionUID = -10789123423512336L;

	public LocalizedListException(List<ErrorMessage> messages) {
		super(messages);
	}
	 
	public LocalizedListException(ErrorMessage first, ErrorMessage...etc) {
		super(first, etc);
	}
}
