package com.lorlator.view.report;

import com.lorlator.appl.enrollment3.ValueRenderer;
import com.lorlator.dao.enrollment2.ModuleProgress;
import com.lorlator.view.ViewContext;

/**
 * The module column of a program report, shown where the report counts selected modules only: the
 * group the module's progress is counted in.
 */
public class ModuleColumn implements ValueRenderer<ModuleProgress> {

	public ModuleColumn(ReportBase<ModuleProgress> report) {
	}

	@Override
	public String render(ViewContext context, ModuleProgress p) {
		// A module with no group gives an empty cell, not null.
		return p.getGroup() == null ? "" : p.getGroup();
	}

	@Override
	public String render(ViewContext context) {
		return context.getBundle().getString("module");
	}
}
