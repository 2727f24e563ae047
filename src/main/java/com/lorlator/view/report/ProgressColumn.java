package com.lorlator.view.report;

import com.lorlator.appl.enrollment3.ValueRenderer;
import com.lorlator.dao.enrollment2.Enrollment;
import com.lorlator.view.ViewContext;

/**
 * The progress column of an enrollment report: the status of the enrollment, or inactive where the
 * report's match treats it as inactive.
 */
public class ProgressColumn implements ValueRenderer<Enrollment> {

	private final ReportBase<Enrollment> report;

	public ProgressColumn(ReportBase<Enrollment> report) {
		this.report = report;
	}

	@Override
	public String render(ViewContext context, Enrollment e) {
		// Checked before the status: an enrollment that is inactive for the report's match shows
		// inactive even when it has a status.
		if (e.isInactiveFor(report.scope)) {
			return context.getBundle().getString("inactive");
		}
		// No status gives an empty cell.
		return e.getStatus() == null ? "" : e.getStatus().getDisplayText().localize(context.getLocale());
	}

	@Override
	public String render(ViewContext context) {
		return context.getBundle().getString("progress");
	}
}
