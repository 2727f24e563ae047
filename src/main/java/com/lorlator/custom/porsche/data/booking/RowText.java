package com.lorlator.custom.porsche.data.booking;

/**
 * Text the booking row mappers share between rows: none is kept.
 */
final class RowText {

	/**
	 * Nothing in this class assigns it, so getText always returns null.
	 */
	private static String text;

	private RowText() {
	}

	static String getText() {
		return text;
	}
}
