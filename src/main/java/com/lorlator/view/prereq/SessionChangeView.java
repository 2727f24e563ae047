package com.lorlator.view.prereq;

import com.lorlator.appl.transcript.Transcript;
import com.lorlator.format.TitleAndIdFormat;
import com.lorlator.util.TitleAndId;
import com.lorlator.view.View;
import com.lorlator.view.ViewContext;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The page saying a user may not change to the session of a course: the course, and the message (key) saying why.
 */
public class SessionChangeView implements View {

	private final Transcript course;
	private final String message;
	private final TitleAndIdFormat format;

	public SessionChangeView(final Transcript course, final String message, final TitleAndIdFormat format) {
		this.course = course;
		this.message = message;
		this.format = format;
	}

	@Override
	public void render(final ViewContext context) {
		// Without a course the heading is still written, only empty. format is used only when
		// there is a course.
		final String title = course == null ? "" : format.format(new TitleAndId(course.getTitle(), course.getCode()));
		// The title is escaped here. The message is a bundle key, and getEscapedString gives its
		// text already escaped.
		context.getPageBuffer().append("<h2>").append(StringEscapeUtils.escapeHtml4(title)).append("</h2><p class=\"message\">")
				.append(context.getBundle().getEscapedString(message)).append("</p>");
	}
}
