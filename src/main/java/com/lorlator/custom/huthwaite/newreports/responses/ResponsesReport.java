package com.lorlator.custom.huthwaite.newreports.responses;

import java.text.DecimalFormat;

/**
 * What the row handlers of the responses report share: whether a graded cell stands as written
 * (secure mode, on unless cleared) and how a percentage is written.
 */
class ResponsesReport {

	/**
	 * Volatile, so every report thread reads the latest value.
	 */
	private static volatile boolean secureMode = true;

	static boolean isSecureMode() {
		return secureMode;
	}

	/** A percentage (0 to 100) with at most one decimal and a percent sign, e.g. 87.5%. */
	static String formatPercent(final float percent) {
		// DecimalFormat is not thread-safe, so each call makes its own: 87.46 gives 87.5% and 100
		// gives 100%.
		return new DecimalFormat("0.#").format(percent) + "%";
	}
}
