package com.lorlator.view.report.wizard;

import com.lorlator.appl.report.wizard.ReportColumn;
import com.lorlator.appl.report.wizard.ReportWizardDAO;
import com.lorlator.view.View;
import com.lorlator.view.ViewContext;

/**
 * The columns the report's type offers with the type of each, and the query of the report where
 * the site shows it.
 */
public class AttributeTypeMap implements View {

	private final ReportWizardDAO dao;
	private final String query;

	public AttributeTypeMap(ReportWizardDAO dao, String query) {
		this.dao = dao;
		this.query = query;
	}

	public AttributeTypeMap(ReportWizardDAO dao) {
		this(dao, null);
	}

	@Override
	public void render(ViewContext context) {
		StringBuilder page = WizardPage.begin(context, dao, "attributes", null);
		page.append("<table>");
		// A report with no type yet gives an empty table.
		if (dao.getReportType() != null) {
			for (ReportColumn column : dao.getReportType().getColumns())
				page.append("<tr><td>").append(WizardPage.escape(column.getLabel())).append("</td><td>")
						.append(WizardPage.escape(column.getType())).append("</td></tr>");
		}
		page.append("</table>");
		// The query shows only where it was given, and the one-argument constructor leaves it
		// null. It is escaped inside pre so its text shows as written.
		if (query != null)
			page.append("<pre>").append(WizardPage.escape(query)).append("</pre>");
		WizardPage.end(page);
	}
}
