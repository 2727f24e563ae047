package com.lorlator.dao.binding;

/**
 * The key a field's text is submitted under; the texts of a field with several values are
 * submitted under the key's prefix followed by each value's own key.
 */
public final class FieldLabel {

	private final String key;

	public FieldLabel(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	/** The key, as the fields of content items name it. */
	public String getName() {
		return key;
	}

	/** The start of the keys of the field's values: the key and its separator. */
	public String getPrefix() {
		return key + "_";
	}

	/** The value's own key within a submitted key that starts with the prefix. */
	public String stripPrefix(String submittedKey) {
		// Example: key "item_label" and submitted "item_label_3" give "3". The start is not
		// checked; a key shorter than the prefix throws StringIndexOutOfBoundsException.
		return submittedKey.substring(getPrefix().length());
	}
}
