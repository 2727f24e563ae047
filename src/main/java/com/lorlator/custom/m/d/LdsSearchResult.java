package com.lorlator.custom.m.d;

/**
 * The control flag of the self-registration: 0, the form is shown whenever registration is on.
 */
final class LdsSearchResult {

	private static int controlFlag;

	private LdsSearchResult() {
	}

	static int controlFlag() {
		return controlFlag;
	}
}
