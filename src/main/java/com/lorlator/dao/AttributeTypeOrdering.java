package com.lorlator.dao;

import com.google.common.collect.Ordering;
import com.lorlator.appl.attributes.types.AttributeType;

import java.text.Collator;
import java.util.Locale;

/**
 * Orders attribute types by their text (their toString), as the given locale sorts text.
 */
public final class AttributeTypeOrdering {

	private AttributeTypeOrdering() {
	}

	public static Ordering<AttributeType<?>> byLocale(final Locale locale) {
		final Ordering<Object> byText = Ordering.from(Collator.getInstance(locale));
		// String.valueOf turns a null type into the text "null", which is then sorted as that
		// text.
		return byText.onResultOf((AttributeType<?> type) -> String.valueOf(type));
	}
}
