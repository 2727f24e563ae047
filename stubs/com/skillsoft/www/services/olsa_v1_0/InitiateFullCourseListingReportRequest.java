// Stands in for the Axis 1 client of the content provider's OLSA web service (generated from its WSDL,
// which no registry serves): only what the OLSA report and asset metadata code calls.
package com.skillsoft.www.services.olsa_v1_0;

/**
 * Starts the report listing all the courses the customer has.
 */
public class InitiateFullCourseListingReportRequest {

	private final String customerId;
	private final ReportFormat reportFormat;
	private final ReportMode mode;
	private final String language;

	public InitiateFullCourseListingReportRequest(final String customerId, final ReportFormat reportFormat,
			final ReportMode mode, final String language) {
		this.customerId = customerId;
		this.reportFormat = reportFormat;
		this.mode = mode;
		this.language = language;
	}

	public String getCustomerId() {
		return customerId;
	}

	public ReportFormat getReportFormat() {
		return reportFormat;
	}

	public ReportMode getMode() {
		return mode;
	}

	public String getLanguage() {
		return language;
	}
}
