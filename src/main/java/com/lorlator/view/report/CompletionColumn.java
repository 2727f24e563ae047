/*
 * A report column that renders a localized yes or no for each enrollment, and the bundle's
 * "completed" text when no enrollment is given.
 */
package com.lorlator.view.report;

import com.lorlator.appl.enrollment3.ValueRenderer;
import com.lorlator.dao.enrollment2.Enrollment;
import com.lorlator.labels.YesNoLabel;
import com.lorlator.view.ViewContext;

/**
 * The completion column of an enrollment report: yes where the enrollment is credited.
 */
public class CompletionColumn implements ValueRenderer<Enrollment> {

	public CompletionColumn(ReportBase<Enrollment> report) {
	}

	@Override
	public String render(ViewContext context, Enrollment e) {
		// Boolean.TRUE.equals yields no for a null credit flag instead of throwing on unboxing.
		return new YesNoLabel(Boolean.TRUE.equals(e.getCreditFlag())).localize(context.getLocale());
	}

	@Override
	public String render(ViewContext context) {
		return context.getBundle().getString("completed");
	}
}
