package com.lorlator.appl.allocation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.ecs.Element;
import org.apache.ecs.html.A;

/**
 * A link to the content of a course of a session, drawn with the given label; its tooltip
 * gives the title and the user it is opened for.
 */
public class CourseContentLink {

	private final String label;
	private final String title;
	private final Course course;
	private final String userName;

	public CourseContentLink(final String label, final String title, final Course course, final String userName) {
		this.label = label;
		this.title = title;
		this.course = course;
		this.userName = userName;
	}

	/** The link, to the page at the given address with the course's id; none for a course without one. */
	public Element toElement(final String baseUrl) {
		// Without a course id there is nothing to link to, so callers get null and must handle it.
		if (course.getId() == null) {
			return null;
		}
		// The id joins an existing query with '&' or starts one with '?'; for example "view?x=1"
		// gives "view?x=1&courseId=...". The id is encoded as form data, so a space becomes '+'.
		final A link = new A(baseUrl + (baseUrl.indexOf('?') < 0 ? "?" : "&") + "courseId=" + encode(course.getId()), label);
		// A null or empty user name leaves the tooltip as the bare title.
		link.setTitle(userName == null || userName.isEmpty() ? title : title + " (" + userName + ")");
		return link;
	}

	private static String encode(final String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this is not expected to be reached.
			throw new IllegalStateException(e);
		}
	}
}
