package com.lorlator.custom.report.rows;

import java.util.List;

/**
 * The definition of a report: the secure modules whose value and date columns each row holds.
 */
class ReportDefinition {

	/**
	 * The field is package-private, so classes of this package read and set it directly. It is
	 * null until set.
	 */
	List<String>	secureModules;
}
