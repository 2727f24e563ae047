/*
 * Writes the criteria step of the report wizard: each criterion as an escaped list item, made with
 * String.valueOf, then the query in a pre block when one was given.
 */
package com.lorlator.view.report.wizard;

import com.lorlator.appl.report.wizard.ReportWizardDAO;
import com.lorlator.view.View;
import com.lorlator.view.ViewContext;

/**
 * The criteria of the report, with the query they make where the site shows it.
 */
public class CriteriaView implements View {

	private final ReportWizardDAO dao;
	private final String query;

	public CriteriaView(ReportWizardDAO dao, boolean showAll, String query) {
		this.dao = dao;
		this.query = query;
	}

	public CriteriaView(ReportWizardDAO dao, boolean showAll) {
		this(dao, showAll, null);
	}

	@Override
	public void render(ViewContext context) {
		StringBuilder page = WizardPage.begin(context, dao, "criteria", null);
		WizardPage.list(page, dao.getCriteria());
		// The constructor without a query leaves it null, so that page shows the list alone.
		if (query != null)
			page.append("<pre>").append(WizardPage.escape(query)).append("</pre>");
		WizardPage.end(page);
	}
}
