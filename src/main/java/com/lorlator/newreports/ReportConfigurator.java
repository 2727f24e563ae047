package com.lorlator.newreports;

/**
 * Sets up one of the reports: what runs it.
 */
public interface ReportConfigurator
{
	/**
	 * Implementations need a public no-argument constructor; ReportConfigurators creates them by
	 * reflection.
	 */
	ReportRunner getReportRunner();
}
