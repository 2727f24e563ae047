/*
 * Writes the filter step of the report wizard: the heading and any error from WizardPage.begin,
 * then each criterion of the report as a list item, written with String.valueOf and escaped.
 */
package com.lorlator.view.report.wizard;

import com.lorlator.appl.report.wizard.ReportWizardDAO;
import com.lorlator.view.View;
import com.lorlator.view.ViewContext;

/**
 * The filters of the report: the criteria its rows must meet.
 */
public class FilterView implements View {

	private final ReportWizardDAO dao;
	private final String errorMessage;

	public FilterView(ReportWizardDAO dao, boolean showAll, String errorMessage) {
		this.dao = dao;
		this.errorMessage = errorMessage;
	}

	@Override
	public void render(ViewContext context) {
		StringBuilder page = WizardPage.begin(context, dao, "filter", errorMessage);
		WizardPage.list(page, dao.getCriteria());
		WizardPage.end(page);
	}
}
