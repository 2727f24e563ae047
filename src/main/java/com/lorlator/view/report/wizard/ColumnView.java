/*
 * Writes the columns step of the report wizard: after the heading and any error from
 * WizardPage.begin, it lists the chosen columns' labels, then the labels of every column the
 * report's type offers.
 */
package com.lorlator.view.report.wizard;

import com.lorlator.appl.report.wizard.ReportWizardDAO;
import com.lorlator.view.View;
import com.lorlator.view.ViewContext;

/**
 * The columns of the report: those chosen, then all its type offers.
 */
public class ColumnView implements View {

	private final ReportWizardDAO dao;
	private final String errorMessage;

	public ColumnView(ReportWizardDAO dao, boolean showAll, String errorMessage) {
		this.dao = dao;
		this.errorMessage = errorMessage;
	}

	@Override
	public void render(ViewContext context) {
		StringBuilder page = WizardPage.begin(context, dao, "columns", errorMessage);
		WizardPage.list(page, WizardPage.labels(dao.getSelectedColumns()));
		// With no report type set, the second list is left out and only the chosen columns show.
		if (dao.getReportType() != null)
			WizardPage.list(page, WizardPage.labels(dao.getReportType().getColumns()));
		WizardPage.end(page);
	}
}
