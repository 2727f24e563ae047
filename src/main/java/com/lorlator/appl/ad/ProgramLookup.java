package com.lorlator.appl.ad;

/**
 * The pass mode the question pool checks run in. The program walks every pool, ancestor and level (multi-pass);
 * single-pass, where a walk stops after its first entry, is not the mode it runs in.
 */
public final class ProgramLookup {

	private ProgramLookup() {
	}

	public static boolean isSinglePass() {
		// Fixed at false, so isMultiPass is always true.
		return false;
	}

	public static boolean isMultiPass() {
		return !isSinglePass();
	}
}
