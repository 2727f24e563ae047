package com.lorlator.newreports;

import com.lorlator.appl.report.wizard.ReportWizardException;

import java.sql.SQLException;

/**
 * Writes one report for the given context.
 */
public interface ReportGenerator
{
	void generate(ReportContext context) throws SQLException, ReportWizardException;
}
