package com.lorlator.util;

import java.util.Locale;

/**
 * Immutable text that is not meant to be translated into other languages. 
 */
public class PlainText implements LabelValue {
	/** Constant for empty text */ 
	public static final PlainText EMPTY = new PlainText("");

	private final String text;

	public PlainText(String text) {
		this.text = text;
	}
	
	/* (non-Javadoc)
	 * @see com.lorlator.util.LabelValue#localize(java.util.Locale)
	 */
	@Override
	public String localize(Locale locale) {
		return text;
	}
}
