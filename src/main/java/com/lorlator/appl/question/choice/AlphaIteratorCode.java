package com.lorlator.appl.question.choice;

/**
 * The labels of the choices of a question, by choice index: A, B, C ...
 */
public final class AlphaIteratorCode {

	/**
	 * There are only 26 labels, so a choice index of 26 or more has no label here.
	 */
	public static final String[] LABELS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
		"S", "T", "U", "V", "W", "X", "Y", "Z" };

	/**
	 * This class only holds constants and is never instantiated.
	 */
	private AlphaIteratorCode() {
	}
}
