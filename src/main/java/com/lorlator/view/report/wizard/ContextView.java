/*
 * Writes the context step of the report wizard as a table. The report context gives a parameter
 * summary for the report's id, and each String array in it becomes a row, with each element as an
 * escaped cell.
 */
package com.lorlator.view.report.wizard;

import com.lorlator.appl.report.wizard.ReportWizardDAO;
import com.lorlator.newreports.ReportContextImpl;
import com.lorlator.view.View;
import com.lorlator.view.ViewContext;

/**
 * What the report runs with: the parameters of its context, one row each.
 */
public class ContextView implements View {

	private final ReportWizardDAO dao;
	private final String errorMessage;
	private final ReportContextImpl reportContext;

	public ContextView(ReportWizardDAO dao, boolean showAll, String errorMessage, ReportContextImpl reportContext) {
		this.dao = dao;
		this.errorMessage = errorMessage;
		this.reportContext = reportContext;
	}

	@Override
	public void render(ViewContext context) {
		StringBuilder page = WizardPage.begin(context, dao, "context", errorMessage);
		page.append("<table>");
		for (String[] row : reportContext.getParameterSummary(dao.getReportId())) {
			page.append("<tr>");
			// A null element still takes a cell, written empty, because escape turns null into
			// empty text.
			for (String cell : row)
				page.append("<td>").append(WizardPage.escape(cell)).append("</td>");
			page.append("</tr>");
		}
		page.append("</table>");
		WizardPage.end(page);
	}
}
