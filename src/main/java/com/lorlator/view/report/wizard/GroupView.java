/*
 * Writes the grouping step of the report wizard. The chosen columns are gathered by group, and
 * then each group is written as a heading over a list of its columns' labels.
 */
package com.lorlator.view.report.wizard;

import com.lorlator.appl.report.wizard.ReportWizardDAO;
import com.lorlator.view.View;
import com.lorlator.view.ViewContext;

import com.lorlator.appl.report.wizard.ReportColumn;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The grouping of the report: its chosen columns under the group each belongs to.
 */
public class GroupView implements View {

	private final ReportWizardDAO dao;
	private final String errorMessage;

	public GroupView(ReportWizardDAO dao, boolean showAll, String errorMessage) {
		this.dao = dao;
		this.errorMessage = errorMessage;
	}

	@Override
	public void render(ViewContext context) {
		StringBuilder page = WizardPage.begin(context, dao, "group", errorMessage);
		// A TreeMap puts the group headings in sorted order by name, not in the order the columns
		// were chosen.
		Map<String, List<String>> groups = new TreeMap<String, List<String>>();
		for (ReportColumn column : dao.getSelectedColumns())
			groups.computeIfAbsent(String.valueOf(column.getGroup()), group -> new ArrayList<String>()).add(column.getLabel());
		for (Map.Entry<String, List<String>> group : groups.entrySet()) {
			page.append("<h3>").append(WizardPage.escape(group.getKey())).append("</h3>");
			WizardPage.list(page, group.getValue());
		}
		WizardPage.end(page);
	}
}
