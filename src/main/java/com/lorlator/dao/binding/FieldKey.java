package com.lorlator.dao.binding;

import com.google.common.collect.ListMultimap;

import java.util.List;
import java.util.Locale;

/**
 * The keys of a question field's stored values; a key's submitted name is its constant's name in
 * lower case. The value arrays of the settings use the numbered keys in number order.
 */
public enum FieldKey {

	HEADER, FOOTER, HINT, NOTE,
	LEFT_LABEL, MIDDLE_LABEL, RIGHT_LABEL,
	OPTION, NUMBERED_VALUE, ENTRIES,
	BASIC_TITLE, BASIC_DESCRIPTION, BASIC_FOOTER, BASIC_URL,
	EXTENDED_TITLE, EXTENDED_DESCRIPTION, EXTENDED_FOOTER, EXTENDED_URL,
	LIST_TITLE, LIST_DESCRIPTION, LIST_FOOTER, LIST_URL,
	FIRST_VALUE_1, FIRST_VALUE_2, FIRST_VALUE_3, FIRST_VALUE_4, FIRST_VALUE_5,
	FIRST_VALUE_6, FIRST_VALUE_7, FIRST_VALUE_8, FIRST_VALUE_9, FIRST_VALUE_10,
	SECOND_VALUE_1, SECOND_VALUE_2, SECOND_VALUE_3, SECOND_VALUE_4, SECOND_VALUE_5,
	SECOND_VALUE_6, SECOND_VALUE_7, SECOND_VALUE_8, SECOND_VALUE_9, SECOND_VALUE_10;

	/** The submitted name of this key. */
	public String getName() {
		return name().toLowerCase(Locale.ROOT);
	}

	/** The first value submitted for the key, trimmed; "" if there is none. */
	public static String valueFrom(final ListMultimap<String, String> values, final FieldKey key) {
		final List<String> submitted = values.get(key.getName());
		if (submitted.isEmpty() || submitted.get(0) == null) {
			return "";
		}
		return submitted.get(0).trim();
	}

	/** All values submitted for the key, in order. */
	public static List<String> readValues(final ListMultimap<String, String> values, final FieldKey key) {
		return values.get(key.getName());
	}
}
