package com.lorlator.dao.content;

import com.google.common.base.Function;

import java.io.Serializable;
import java.util.Objects;

/**
 * One value of a localized item's field: the name of the item it belongs to, its language (null for
 * a value kept in every language) and its text.
 */
public class ValueEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The raw value: neither trimmed nor replaced when null.
	 */
	public static final Function<ValueEntry, String> VALUE = new Function<ValueEntry, String>() {
		@Override
		public String apply(ValueEntry entry) {
			return entry.getValue();
		}
	};

	private final String name;
	private final String language;
	/**
	 * Name and language are fixed; value and text change after construction.
	 */
	private String value;
	private String text;

	public ValueEntry(String name, String value, String language) {
		this.name = name;
		this.value = value;
		this.language = language;
	}

	public String getName() {
		return name;
	}

	public String getLanguage() {
		return language;
	}

	public String getValue() {
		return value;
	}

	/** Sets the value trimmed; a translation keeps its text as given (setTranslation). */
	public void setValue(String value) {
		// A null value stays null; otherwise surrounding blanks are cut, so " a " is stored as
		// "a".
		this.value = value == null ? null : value.trim();
	}

	public void setTranslation(String value) {
		this.value = value;
	}

	/** The language's number for a numbered value, null when the language is not a number. */
	public Integer getIndex() {
		// At most nine digits, so Integer.valueOf can't overflow: 999999999 is below
		// Integer.MAX_VALUE. "3" gives 3 and "en" gives null.
		if (language == null || language.isEmpty() || language.length() > 9 || !language.chars().allMatch(Character::isDigit)) {
			return null;
		}
		return Integer.valueOf(language);
	}

	/** Two entries hold the same value when their languages and values are equal. */
	public static boolean sameValue(ValueEntry lhs, ValueEntry rhs) {
		// The names are not compared, so values of different items can match.
		return Objects.equals(lhs.getLanguage(), rhs.getLanguage()) && Objects.equals(lhs.getValue(), rhs.getValue());
	}

	/** The key of the stored text entry that holds the value's translations; null before it is stored. */
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
