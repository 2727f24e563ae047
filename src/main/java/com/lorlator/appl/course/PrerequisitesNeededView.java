package com.lorlator.appl.course;

import com.lorlator.view.View;
import com.lorlator.view.ViewContext;

import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The page saying which courses a user must finish before the course of that title.
 */
public class PrerequisitesNeededView implements View {

	private final Map<String, String> needed;
	private final String title;

	/** @param needed the titles of the courses still needed, by code */
	public PrerequisitesNeededView(final Map<String, String> needed, final String title) {
		this.needed = needed;
		this.title = title;
	}

	@Override
	public void render(final ViewContext context) {
		final StringBuilder buffer = context.getPageBuffer();
		// The title and every code and title below are escaped; the bundle text is taken as
		// already escaped.
		buffer.append("<h2>").append(StringEscapeUtils.escapeHtml4(title)).append("</h2><p>")
				.append(context.getBundle().getEscapedString("prerequisites.needed")).append("</p><ul class=\"prerequisites\">");
		// Items follow the map's order.
		for (final Map.Entry<String, String> course : needed.entrySet()) {
			// The code goes in a data attribute and the title as text.
			buffer.append("<li data-code=\"").append(StringEscapeUtils.escapeHtml4(course.getKey())).append("\">")
					.append(StringEscapeUtils.escapeHtml4(course.getValue())).append("</li>");
		}
		buffer.append("</ul>");
	}
}
