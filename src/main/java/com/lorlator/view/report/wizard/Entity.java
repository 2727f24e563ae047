package com.lorlator.view.report.wizard;

import com.lorlator.appl.report.wizard.ReportWizardDAO;
import com.lorlator.view.View;
import com.lorlator.view.ViewContext;

/**
 * The first step of the report wizard: the type of report, with the columns it offers.
 */
public class Entity implements View {

	private final ReportWizardDAO dao;
	private final String errorMessage;

	public Entity(ReportWizardDAO dao, boolean showAll, String errorMessage) {
		this.dao = dao;
		this.errorMessage = errorMessage;
	}

	@Override
	public void render(ViewContext context) {
		StringBuilder page = WizardPage.begin(context, dao, "entity", errorMessage);
		// Until a type is picked, the page shows only the heading and any error, with no column
		// list.
		if (dao.getReportType() != null)
			WizardPage.list(page, WizardPage.labels(dao.getReportType().getColumns()));
		WizardPage.end(page);
	}
}
