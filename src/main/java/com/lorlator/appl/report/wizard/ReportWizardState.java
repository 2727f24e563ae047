package com.lorlator.appl.report.wizard;

import com.lorlator.newreports.ReportOptions;

import java.io.Serializable;

/**
 * The reports a session's user works on, kept between pages: the one being built in the report
 * wizard and the options of the standard report being scheduled.
 */
public class ReportWizardState implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Java serialization of this state also serializes both fields, so whatever they hold must be
	 * serializable or null.
	 */
	private ReportWizardDAO reportWizardDAO;
	private ReportOptions reportOptions;

	public ReportWizardDAO getReportWizardDAO() {
		return reportWizardDAO;
	}

	public void setReportWizardDAO(ReportWizardDAO reportWizardDAO) {
		this.reportWizardDAO = reportWizardDAO;
	}

	public ReportOptions getReportOptions() {
		return reportOptions;
	}

	public void setReportOptions(ReportOptions reportOptions) {
		this.reportOptions = reportOptions;
	}
}
