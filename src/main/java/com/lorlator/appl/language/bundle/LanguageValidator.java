package com.lorlator.appl.language.bundle;

import com.lorlator.dao.binding.DaoEntity;
import com.lorlator.dao.content.FieldDef;

import java.util.Collection;
import java.util.Map;

/**
 * Checks the submitted texts of a language bundle against the fields the bundle holds.
 */
public class LanguageValidator {

	/**
	 * Whether the submitted texts hold every required field, name no field but the single fields
	 * and the numbered values of the prefixed fields ("prefix_1"), and give the prefixed fields
	 * that go together the same number of values.
	 */
	public static boolean isValidTranslation(final Map<String, String> values, final Collection<?> singleFields,
			final Collection<?> requiredFields, final Collection<?> prefixedFields, final Collection<?> sameCountFields) {
		for (final Object field : requiredFields) {
			if (!values.containsKey(nameOf(field))) {
				return false;
			}
		}
		for (final String key : values.keySet()) {
			// A key must equal a single field's name or start with a prefixed field's name and
			// '_'. Any other key fails.
			if (!isNamed(key, singleFields) && !hasPrefix(key, prefixedFields)) {
				return false;
			}
		}
		// -1 means no count yet: the first field sets the count and each later field must match
		// it. Example: title_1, title_2 and desc_1 give 2 and 1, so false.
		int expected = -1;
		for (final Object field : sameCountFields) {
			int count = 0;
			for (final String key : values.keySet()) {
				if (key.startsWith(nameOf(field) + "_")) {
					count++;
				}
			}
			if (expected >= 0 && count != expected) {
				return false;
			}
			expected = count;
		}
		// An empty map passes when no field is required.
		return true;
	}

	/** Whether the submitted texts name every one of the fields. */
	public static boolean containsAllKeys(final Map<String, String> values, final Collection<?> fields) {
		// Unlike isValidTranslation, extra keys are allowed here.
		for (final Object field : fields) {
			if (!values.containsKey(nameOf(field))) {
				return false;
			}
		}
		return true;
	}

	private static boolean isNamed(final String key, final Collection<?> fields) {
		for (final Object field : fields) {
			if (nameOf(field).equals(key)) {
				return true;
			}
		}
		return false;
	}

	private static boolean hasPrefix(final String key, final Collection<?> fields) {
		for (final Object field : fields) {
			if (key.startsWith(nameOf(field) + "_")) {
				return true;
			}
		}
		return false;
	}

	/** The name a field's text is submitted under: a field's name, or the text given. */
	private static String nameOf(final Object field) {
		if (field instanceof FieldDef) {
			return ((FieldDef) field).getName();
		}
		if (field instanceof DaoEntity) {
			return ((DaoEntity) field).getName();
		}
		// Any other object is named by its text, so a null field is looked up as "null".
		return String.valueOf(field);
	}
}
