/*
 * Writes the summary step of the report wizard. The title goes in a heading and the description in
 * a paragraph, both escaped and empty where null. Then come two lists: the chosen columns' labels
 * and the sort columns' labels.
 */
package com.lorlator.view.report.wizard;

import com.lorlator.appl.report.wizard.ReportWizardDAO;
import com.lorlator.view.View;
import com.lorlator.view.ViewContext;

/**
 * The summary of the report: its title, description, columns and sort order.
 */
public class SummaryView implements View {

	private final ReportWizardDAO dao;
	private final String errorMessage;

	public SummaryView(ReportWizardDAO dao, boolean showAll, String errorMessage) {
		this.dao = dao;
		this.errorMessage = errorMessage;
	}

	@Override
	public void render(ViewContext context) {
		StringBuilder page = WizardPage.begin(context, dao, "summary", errorMessage);
		page.append("<h3>").append(WizardPage.escape(dao.getTitle())).append("</h3><p>")
				.append(WizardPage.escape(dao.getDescription())).append("</p>");
		WizardPage.list(page, WizardPage.labels(dao.getSelectedColumns()));
		WizardPage.list(page, WizardPage.labels(dao.getSortColumns()));
		WizardPage.end(page);
	}
}
