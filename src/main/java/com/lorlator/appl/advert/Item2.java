package com.lorlator.appl.advert;

import com.google.common.base.Function;

/**
 * One text item of a list (a choice, an attachment name): its text is also its value.
 */
public class Item2 {

	public static final Function<Item2, String> TO_TEXT = Item2::getText;

	/**
	 * Gives the same string as TO_TEXT; a null text stays null.
	 */
	public static final Function<Item2, String> TO_VALUE = Item2::getText;

	private final String text;

	public Item2(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
