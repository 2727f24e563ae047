package com.lorlator.view.report.wizard;

import com.lorlator.appl.report.wizard.ReportColumn;
import com.lorlator.appl.report.wizard.ReportWizardDAO;
import com.lorlator.view.ViewContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The parts the pages of the report wizard share: the heading naming the report and its type,
 * the error the last step left, and lists of items.
 */
final class WizardPage {

	private WizardPage() {
	}

	/** Starts the page of a step: the report, its type and the error message, if any. */
	static StringBuilder begin(ViewContext context, ReportWizardDAO dao, String step, String errorMessage) {
		// Appends to the context's page buffer and returns that same builder. Each view must call
		// end to close the div opened here.
		StringBuilder page = context.getPageBuffer();
		// The step name becomes a second class on the div, so each step can be styled on its own.
		page.append("<div class=\"reportWizard ").append(step).append("\"><h2>").append(escape(dao.getReportId()));
		if (dao.getReportType() != null)
			page.append(" (").append(escape(dao.getReportType().getName())).append(')');
		page.append("</h2>");
		// An empty message shows nothing, as null does.
		if (errorMessage != null && !errorMessage.isEmpty())
			page.append("<p class=\"error\">").append(escape(errorMessage)).append("</p>");
		return page;
	}

	static void list(StringBuilder page, Iterable<?> items) {
		page.append("<ul>");
		// A null item shows as the text null, because String.valueOf runs before escape, while
		// escape alone would give an empty string.
		for (Object item : items)
			page.append("<li>").append(escape(String.valueOf(item))).append("</li>");
		page.append("</ul>");
	}

	/** The labels of the given columns, in their order. */
	static List<String> labels(Collection<ReportColumn> columns) {
		List<String> labels = new ArrayList<String>();
		for (ReportColumn column : columns)
			labels.add(column.getLabel());
		return labels;
	}

	static void end(StringBuilder page) {
		page.append("</div>");
	}

	static String escape(String text) {
		// Null gives an empty string, so callers need no null checks.
		return text == null ? "" : StringEscapeUtils.escapeHtml4(text);
	}
}
