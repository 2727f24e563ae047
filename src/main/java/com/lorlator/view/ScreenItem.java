package com.lorlator.view;

/**
 * The notice shown on the screen at present, if any: set when a part of the program has
 * something to tell the user, read by the parts that react to it.
 */
public final class ScreenItem {

	/**
	 * One value for the whole JVM, shared by all threads and users. volatile makes the latest
	 * show() visible to every reader, and each show() replaces the one before.
	 */
	private static volatile String current;

	private ScreenItem() {
	}

	/** Puts the notice on the screen. */
	public static void show(String notice) {
		current = notice;
	}

	/** The notice on the screen; null when none is. */
	public static String getCurrent() {
		return current;
	}
}
