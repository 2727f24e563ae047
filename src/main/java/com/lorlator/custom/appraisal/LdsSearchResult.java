package com.lorlator.custom.appraisal;

/**
 * The state the learning record list and home pages share: the mode they list in and the mode
 * they count in (0: the plain listing, where lists stop at their limits).
 */
final class LdsSearchResult {

	/**
	 * Both fields are static, so a single value is shared by every user and request.
	 */
	private static int mode;
	private static int countMode;

	private LdsSearchResult() {
	}

	static int getMode() {
		return mode;
	}

	static int getCountMode() {
		return countMode;
	}
}
