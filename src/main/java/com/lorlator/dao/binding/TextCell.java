package com.lorlator.dao.binding;

import com.google.common.base.Function;

import java.io.Serializable;
import java.util.Objects;

/**
 * One translated text of an entity's field: its language, its key within the field (null for a
 * single-valued field, a number for numbered values and options) and its value.
 */
public class TextCell implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * One shared, stateless function; a null cell throws NullPointerException.
	 */
	public static final Function<TextCell, String> TO_VALUE = new Function<TextCell, String>() {
		@Override
		public String apply(TextCell cell) {
			return cell.getValue();
		}
	};

	private final String language;
	private final String key;
	/**
	 * Language and key are fixed at creation; value and comment may change later.
	 */
	private String value;
	private String comment;

	public TextCell(String language, String value, String key) {
		this.language = language;
		this.value = value;
		this.key = key;
	}

	public String getLanguage() {
		return language;
	}

	public String getKey() {
		return key;
	}

	/** The key's number for a numbered cell, null when the key is not a number. */
	public Integer getIndex() {
		// At most nine digits, so Integer.valueOf cannot overflow. "999999999" fits, while a
		// ten-digit key gives null.
		if (key == null || key.isEmpty() || !key.chars().allMatch(Character::isDigit) || key.length() > 9) {
			return null;
		}
		return Integer.valueOf(key);
	}

	public String getValue() {
		return value;
	}

	/** Sets the value trimmed; raw text fields keep theirs as given (setRawValue). */
	public void setValue(String value) {
		// Null stays null instead of failing; "  a b " becomes "a b".
		this.value = value == null ? null : value.trim();
	}

	public void setRawValue(String value) {
		this.value = value;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/** Two cells hold the same text when their keys and values are equal. */
	public static boolean isSame(TextCell cell1, TextCell cell2) {
		// Language and comment are ignored, so the same key and text in two languages count as the
		// same. Neither cell may be null.
		return Objects.equals(cell1.getKey(), cell2.getKey()) && Objects.equals(cell1.getValue(), cell2.getValue());
	}
}
