/*
 * Writes an HTML table with one row per enrollment result: the learner's display name, the course
 * item's title and code, and the localized status description. render captures that table as a
 * string without leaving it in the page buffer.
 */
package com.lorlator.view.wizard;

import com.lorlator.appl.CourseItem;
import com.lorlator.appl.Enrollment;
import com.lorlator.enrollment.EnrollmentResult;
import com.lorlator.util.Pair;
import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;

import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The results of an enrollment wizard run: each learner with the course item and how its
 * enrollment ended.
 */
public class EnrollmentResultView extends BasePage {

	private final ViewContext context;
	private final List<EnrollmentResult> results;
	private final Pair<Enrollment, CourseItem> item;

	public EnrollmentResultView(final ViewContext context, final List<EnrollmentResult> results, final Pair<Enrollment, CourseItem> item) {
		this.context = context;
		this.results = results;
		this.item = item;
	}

	/** The HTML of the results table. */
	public String render() {
		final StringBuilder page = context.getPageBuffer();
		// Marks where the table starts so that it can be cut out afterwards.
		final int start = page.length();
		formatBody(context);
		final String html = page.substring(start);
		// Truncating back to the mark removes the table from the shared buffer, leaving the page
		// as it was.
		page.setLength(start);
		return html;
	}

	@Override
	protected void formatBody(final ViewContext context) {
		final StringBuilder page = context.getPageBuffer();
		page.append("<table class=\"enrollment-results\">\n");
		for (final EnrollmentResult result : results) {
			// A result without its own item falls back to the item given to the view.
			final CourseItem courseItem = result.getItem() == null ? item.second : result.getItem().second;
			page.append("<tr><td>").append(escape(result.getUser().getDisplayName())).append("</td><td>")
					.append(escape(courseItem.getTitle())).append("</td><td>").append(escape(courseItem.getCode())).append("</td><td>")
					.append(escape(context.getBundle().getString(result.getStatus().descBundleKey))).append("</td></tr>\n");
		}
		page.append("</table>\n");
	}

	private static String escape(final String text) {
		// Null text becomes an empty cell rather than the word null.
		return text == null ? "" : StringEscapeUtils.escapeHtml4(text);
	}
}
