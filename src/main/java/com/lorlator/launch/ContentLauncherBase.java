package com.lorlator.launch;

import com.lorlator.dao.binders.CourseParameters;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.html.A;

/**
 * Starts the content of a course of one kind: writes the link that opens it, named after the kind.
 */
public abstract class ContentLauncherBase {

	private final String name;

	protected ContentLauncherBase(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** Appends the link that opens the course's content (its launch address, in the given language). */
	public void appendLaunchLink(StringBuilder sb, CourseParameters course, String localeCode) {
		// Adds the locale with '&' when the address already has a query, else with '?': a?x=1 with
		// de gives a?x=1&locale=de.
		String url = course.getLaunchUrl() + (localeCode == null ? "" : (course.getLaunchUrl().contains("?") ? "&" : "?") + "locale=" + localeCode);
		// The kind's name is HTML-escaped as the link text.
		A link = new A(url, StringEscapeUtils.escapeHtml4(name));
		// Opens the content in a new window.
		link.setTarget("_blank");
		sb.append(link);
	}

	/**
	 * The launcher this kind creates for the content (a structured content launcher, say); null
	 * for a kind that starts its content by link only.
	 */
	public Object createLauncher(java.sql.Connection connection, String contentId, com.lorlator.feature.FeatureInfo feature) {
		return null;
	}
}
