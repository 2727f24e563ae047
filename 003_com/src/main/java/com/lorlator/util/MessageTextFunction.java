/*
 * Guava function that maps a LocalizedMessage to its raw pattern string, not to localized text.
 */
package com.lorlator.util;

import com.google.common.base.Function;

final class MessageTextFunction implements Function<LocalizedMessage, String> {

	MessageTextFunction() {
		super();
	}

	@Override
	public String apply(final LocalizedMessage localizedMessage) {
		return localizedMessage.getPattern();
	}

}
