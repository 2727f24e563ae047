package com.lorlator.newreports.generators;

import java.util.List;
import java.util.Map;

/**
 * What the job profile requirements report read: whether each user met the requirements (by the
 * user's key), and the rows.
 */
final class ReportData {

	/**
	 * Keyed by the user's key; the map is kept as given, not copied.
	 */
	final Map<String, Boolean> requirementsMet;
	final List<RowData> rows;

	ReportData(Map<String, Boolean> requirementsMet, List<RowData> rows) {
		this.requirementsMet = requirementsMet;
		this.rows = rows;
	}
}
