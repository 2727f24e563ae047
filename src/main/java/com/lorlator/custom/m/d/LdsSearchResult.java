package com.lorlator.custom.m.d;

/**
 * The control flag of the self-registration: 0, the form is shown whenever registration is on.
 * The record list and home pages read a marker and a search query: null, they list in full.
 */
final class LdsSearchResult {

	/**
	 * None of these is assigned here, so they stay 0, null and null.
	 */
	private static int controlFlag;
	private static String marker;
	private static String query;

	private LdsSearchResult() {
	}

	static int controlFlag() {
		return controlFlag;
	}

	static String getMarker() {
		return marker;
	}

	static String getQuery() {
		return query;
	}
}
