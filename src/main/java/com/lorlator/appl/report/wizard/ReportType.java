package com.lorlator.appl.report.wizard;

import java.util.Set;

/**
 * A kind of report of the report wizard: its name and the columns it offers.
 */
public class ReportType {

	private final String name;
	private final Set<ReportColumn> columns;

	public ReportType(final String name, final Set<ReportColumn> columns) {
		this.name = name;
		this.columns = columns;
	}

	public String getName() {
		return name;
	}

	public Set<ReportColumn> getColumns() {
		return columns;
	}
}
