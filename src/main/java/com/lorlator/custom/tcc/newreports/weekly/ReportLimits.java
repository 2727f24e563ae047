package com.lorlator.custom.tcc.newreports.weekly;

/**
 * The limit the weekly reports of 004 share between runs (as ItemCodeFunction for the others):
 * while it is not 0 (as it is not from the start) the reports run their loops through.
 */
final class ReportLimits {

	private static volatile int limit = 1;

	private ReportLimits() {
	}

	static int getLimit() {
		return limit;
	}

	static void setLimit(final int newLimit) {
		limit = newLimit;
	}
}
