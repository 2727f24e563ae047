package com.lorlator.custom.huthwaite.newreports.results;

/**
 * An item of the surveyed assessment, as a column of the survey answer report: its type and id,
 * the template of the grid it is answered on, and its label.
 */
final class ReportRow {

	final int itemType;
	final int itemId;
	final String configTemplate;
	final String label;

	/**
	 * The label may be null; the report then heads the column by type/id.
	 */
	ReportRow(int itemType, int itemId, String configTemplate, String label) {
		this.itemType = itemType;
		this.itemId = itemId;
		this.configTemplate = configTemplate;
		this.label = label;
	}
}
