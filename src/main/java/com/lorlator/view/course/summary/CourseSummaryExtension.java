/*
 * Renders a learner's enrollment summary as a div: an optional escaped heading, a
 * completed-over-total line and a data-student attribute. The figures come from the factory on
 * each render, so only the first constructor can show them. isEnabled requires both the enabled
 * flag and person details.
 */
package com.lorlator.view.course.summary;

import com.lorlator.appl.transcript.PersonDetails;
import com.lorlator.util.SummaryDataFactory;
import com.lorlator.view.ViewContext;

import java.text.MessageFormat;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.Div;

/**
 * The summary shown under a course of a learner's list: how many of the learner's enrollments are
 * completed. It is shown where the figures can be read and the person is known.
 */
public class CourseSummaryExtension {

	private static final String SUMMARY_KEY = "courseSummary.completed";

	private final SummaryDataFactory factory;
	private final boolean enabled;
	private final PersonDetails details;
	private final String heading;
	private final boolean compact;
	private final boolean showEmpty;

	public CourseSummaryExtension(SummaryDataFactory factory, PersonDetails details, String heading, boolean compact,
			boolean showEmpty) {
		this.factory = factory;
		// Being enabled follows from having a factory, so these two cannot disagree.
		this.enabled = factory != null;
		this.details = details;
		this.heading = heading;
		this.compact = compact;
		this.showEmpty = showEmpty;
	}

	public CourseSummaryExtension(boolean enabled, PersonDetails details, String heading, boolean compact,
			boolean showEmpty) {
		// No factory here, so render shows only the heading and the student attribute, whatever
		// the enabled flag says.
		this.factory = null;
		this.enabled = enabled;
		this.details = details;
		this.heading = heading;
		this.compact = compact;
		this.showEmpty = showEmpty;
	}

	public boolean isEnabled() {
		return enabled && details != null;
	}

	/** The summary of the student's enrollments. */
	public Element render(ViewContext context, String studentId) {
		Div summary = new Div();
		summary.setClass(compact ? "course-summary compact" : "course-summary");
		if (heading != null) {
			summary.addElement(new Div(StringEscapeUtils.escapeHtml4(heading)).setClass("course-summary-heading"));
		}
		if (factory != null && details != null) {
			// counts[0] is used as the total and counts[1] as the completed count; for example {5,
			// 3} renders "3 / 5" with the default pattern.
			int[] counts = factory.countEnrollments(details.userId);
			// A learner with no enrollments gets no line unless showEmpty is set.
			if (counts[0] > 0 || showEmpty) {
				String pattern = context.getBundle() != null && context.getBundle().containsKey(SUMMARY_KEY)
						? context.getBundle().getString(SUMMARY_KEY) : "{0} / {1}";
				// Escaping happens after formatting, so any markup in the bundle's pattern is
				// shown as text.
				summary.addElement(StringEscapeUtils.escapeHtml4(MessageFormat.format(pattern, counts[1], counts[0])));
			}
		}
		if (studentId != null) {
			summary.addAttribute("data-student", studentId);
		}
		return summary;
	}
}
