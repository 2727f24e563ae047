package com.lorlator.view.course;

import com.lorlator.appl.allocation.Module;
import com.lorlator.util.EKPDate;
import com.lorlator.view.ViewContext;

import java.sql.Timestamp;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.Span;

/**
 * The parts of a course's header that show its dates and its type.
 */
public final class CourseFormatter {

	private CourseFormatter() {
	}

	/** The due date of the course, in the time zone of the given id; null where it has none. */
	public static Span buildDueDateSpan(final ViewContext context, final Module module, final Timestamp dueDate,
			final String timeZoneId) {
		// A null date gives null rather than an empty span, so callers must check before adding
		// the result.
		return dateSpan(context, module, dueDate, timeZoneId, "dueDate", "label.dueDate");
	}

	/** The completion date (with its time where known) of the course; null where it has none. */
	public static Span buildCompletionDateSpan(final ViewContext context, final Module module, final Timestamp date,
			final Timestamp time, final String timeZoneId) {
		// Where a time is given it replaces the date entirely; the date is used only when time is
		// null.
		return dateSpan(context, module, time != null ? time : date, timeZoneId, "completionDate", "label.completionDate");
	}

	/** The course's image (its URL), linked to itself. */
	public static com.lorlator.view.form.HtmlLink imageLink(final ViewContext context, final String src) {
		final org.apache.ecs.html.IMG image = new org.apache.ecs.html.IMG(src);
		image.setClass("courseImage");
		return new com.lorlator.view.form.HtmlLink(src, image.toString());
	}

	/** The type (learning type) of the course, named in the bundle's language. */
	public static Span buildTypeElement(final Module type, final ResourceBundle bundle) {
		final Span span = new Span();
		span.setClass("courseType");
		if (type != null) {
			// A null type still returns the span, left empty, unlike the date spans, which return
			// null.
			span.addElement(StringEscapeUtils.escapeHtml4(type.getLabel(bundle.getLocale())));
		}
		return span;
	}

	private static Span dateSpan(final ViewContext context, final Module module, final Timestamp date, final String timeZoneId,
			final String cssClass, final String labelKey) {
		if (date == null) {
			return null;
		}
		final String text = EKPDate.showCourseDate(date, timeZoneId, module, context.calendarFactory(), context.getLocale());
		final Span span = new Span();
		span.setClass(cssClass);
		// The label and its trailing space appear only where the bundle has the key, so a missing
		// key shows the bare date instead of throwing MissingResourceException.
		if (context.getBundle().containsKey(labelKey)) {
			span.addElement(StringEscapeUtils.escapeHtml4(context.getBundle().getString(labelKey)) + " ");
		}
		span.addElement(StringEscapeUtils.escapeHtml4(text));
		return span;
	}
}
