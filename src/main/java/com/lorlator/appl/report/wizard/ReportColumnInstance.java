package com.lorlator.appl.report.wizard;

/**
 * A column as it appears in a report's output: the wizard column, the summary function applied to
 * it (null for the plain value), and whether the value shown is a number.
 */
public class ReportColumnInstance {

	private final ReportColumn column;
	/**
	 * Null for the plain value; isSummary tests exactly this.
	 */
	private final String function;
	/**
	 * Given by the caller, not worked out from the column's type.
	 */
	private final boolean numeric;

	public ReportColumnInstance(ReportColumn column, String function, boolean numeric) {
		this.column = column;
		this.function = function;
		this.numeric = numeric;
	}

	public ReportColumn getColumn() {
		return column;
	}

	public String getFunction() {
		return function;
	}

	public boolean isSummary() {
		return function != null;
	}

	public boolean isNumeric() {
		return numeric;
	}
}
