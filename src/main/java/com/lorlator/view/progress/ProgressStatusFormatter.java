package com.lorlator.view.progress;

import com.lorlator.appl.course.CourseStatus;
import com.lorlator.view.ViewContext;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.html.Span;

/**
 * The status of a user's record of a course, as the course's header shows it: the status named in
 * the user's language, with its date, and a link to change it where the record may be changed.
 */
public final class ProgressStatusFormatter {

	private ProgressStatusFormatter() {
	}

	/**
	 * @param courseId the course of the record
	 * @param date the date of the status, formatted
	 * @param withDate whether the date shows
	 * @param status the status, null for none (nothing shows)
	 * @param readOnly whether the record may not be changed
	 */
	public static Span buildStatusSpan(final String courseId, final ViewContext context, final String date,
			final boolean withDate, final CourseStatus status, final boolean readOnly) {
		// No status means no span at all, so a caller gets null and must check before adding it to
		// a page.
		if (status == null) {
			return null;
		}
		final Span span = new Span();
		span.setClass("courseStatus " + status.getCssClass());
		span.addAttribute("data-course-id", courseId == null ? "" : courseId);
		final String key = status.getStatusBundleKey();
		// The enum constant's name stands in where the bundle lacks the key, since
		// ResourceBundle.getString would throw on a missing key.
		span.addElement(StringEscapeUtils.escapeHtml4(context.getBundle().containsKey(key) ? context.getBundle().getString(key) : status.name()));
		// The date is added after one space, and only when asked for and not empty.
		if (withDate && date != null && !date.isEmpty()) {
			span.addElement(" " + StringEscapeUtils.escapeHtml4(date));
		}
		if (!readOnly) {
			span.addAttribute("data-editable", "true");
		}
		return span;
	}
}
