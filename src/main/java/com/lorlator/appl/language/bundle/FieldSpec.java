package com.lorlator.appl.language.bundle;

/**
 * The text key a field of a language bundle is submitted under.
 */
public class FieldSpec {

	private final String text;

	public FieldSpec(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	/** The start of the keys of the field's numbered texts: the text and its separator. */
	public String getPrefix() {
		return text + "_";
	}

	/** The part of a submitted key that follows the prefix. */
	public String extractSuffix(String key) {
		// The key must start with the prefix. With text "title", the key "title_2" gives "2"; a
		// key shorter than the prefix throws.
		return key.substring(getPrefix().length());
	}
}
