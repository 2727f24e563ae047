/*
 * Immutable piece of tokenized text; the Tokenizer sets the flag on word runs and clears it on
 * whitespace and separators.
 */
package com.lorlator.util;

public class Token {
	private String text;
	private boolean flagged;
	
	Token(String text, boolean flagged) {
		this.text = text;
		this.flagged = flagged;
	}
	
	public String getText() {
		return text;
	}
	
	public boolean isFlagged() {
		return flagged;
	}
	
	/**
	 * Empty text and whitespace-only text both count as blank.
	 */
	public boolean isBlank() {
		return text.trim().length() == 0;
	}

	public String toString() {
		return getText();
	}
}
