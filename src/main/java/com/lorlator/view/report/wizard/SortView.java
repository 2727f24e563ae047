package com.lorlator.view.report.wizard;

import com.lorlator.appl.report.wizard.ReportWizardDAO;
import com.lorlator.view.View;
import com.lorlator.view.ViewContext;

import com.lorlator.appl.report.wizard.ReportColumn;

/**
 * The sort order of the report: the columns its rows are sorted by, and the column picked, if any.
 */
public class SortView implements View {

	private final ReportWizardDAO dao;
	private final String errorMessage;
	private final ReportColumn picked;

	public SortView(ReportWizardDAO dao, boolean showAll, String errorMessage, ReportColumn picked) {
		this.dao = dao;
		this.errorMessage = errorMessage;
		this.picked = picked;
	}

	@Override
	public void render(ViewContext context) {
		StringBuilder page = WizardPage.begin(context, dao, "sort", errorMessage);
		// The sort columns are listed in the order the DAO returns them.
		WizardPage.list(page, WizardPage.labels(dao.getSortColumns()));
		// The picked column shows below the list only where one was passed.
		if (picked != null)
			page.append("<p class=\"picked\">").append(WizardPage.escape(picked.getLabel())).append("</p>");
		WizardPage.end(page);
	}
}
