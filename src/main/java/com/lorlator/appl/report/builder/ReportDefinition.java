package com.lorlator.appl.report.builder;

/**
 * Where the output of a report is delivered after it is written: the report and the directory its
 * file is copied to.
 */
public class ReportDefinition {

	private final String reportId;
	/**
	 * A directory path; the report's file is copied into it under its own name.
	 */
	private final String location;

	public ReportDefinition(String reportId, String location) {
		this.reportId = reportId;
		this.location = location;
	}

	public String getReportId() {
		return reportId;
	}

	public String getLocation() {
		return location;
	}
}
