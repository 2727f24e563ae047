package com.lorlator.appl.course;

import com.lorlator.view.ViewContext;

import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Writes the prerequisites of a course as a list: each item's title, those of one section joined by
 * the section's logic (all of them, or any one of them).
 */
public final class PrerequisiteRenderer {

	private PrerequisiteRenderer() {
	}

	/** The list of the prerequisites; empty where there are none. */
	public static String render(final ViewContext context, final List<Prerequisite> prerequisites) {
		if (prerequisites.isEmpty()) {
			return "";
		}
		final StringBuilder html = new StringBuilder("<ul class=\"prerequisites\">");
		String section = null;
		for (final Prerequisite prerequisite : prerequisites) {
			// Only neighbouring prerequisites share an item, so the list must come grouped by
			// section.
			if (section != null && section.equals(prerequisite.getSectionId())) {
				// The joining word comes from the current prerequisite's logic.
				html.append(prerequisite.isUseAndPrereqBusinessLogic() ? " AND " : " OR ");
			} else {
				if (section != null) {
					html.append("</li>");
				}
				html.append("<li>");
				// Null becomes empty here, so a following null section id still starts a new item.
				section = prerequisite.getSectionId() == null ? "" : prerequisite.getSectionId();
			}
			// Where there is no title, the learning id is shown; both are escaped.
			html.append(StringEscapeUtils.escapeHtml4(prerequisite.getTitle() == null ? prerequisite.getLearningId() : prerequisite.getTitle()));
		}
		return html.append("</li></ul>").toString();
	}
}
