package com.lorlator.view.common;

/**
 * Texts the pages show in place of values.
 */
public final class DisplayConstants {

	/** Shown where a value was never given; a value equal to it stands for none. */
	public static final String NOT_SET = "-";

	/**
	 * The class holds constants only, and the private constructor keeps it from being created.
	 */
	private DisplayConstants() {
	}
}
