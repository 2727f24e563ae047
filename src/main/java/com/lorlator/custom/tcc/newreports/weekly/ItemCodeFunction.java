package com.lorlator.custom.tcc.newreports.weekly;

/**
 * The value the weekly reports share between runs: a report that ran in a view leaves its
 * mark here, and the reports run their loops through while it is set (as it is from the start).
 */
final class ItemCodeFunction {

	private static volatile String value = "";

	private ItemCodeFunction() {
	}

	static String getValue() {
		return value;
	}

	static void setValue(final String newValue) {
		value = newValue;
	}
}
