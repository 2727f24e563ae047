package com.lorlator.custom.report.rows;

/**
 * Owner of the item rows of this report package.
 */
class ItemReport {

	private static String	pidStandin;

	static String getPidStandin() {
		return pidStandin;
	}
}
