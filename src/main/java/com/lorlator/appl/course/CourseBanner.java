package com.lorlator.appl.course;

import com.lorlator.view.ViewContext;

import org.apache.ecs.Element;
import org.apache.ecs.html.Div;

/**
 * The banner of a course (given by id) on its home page: the place the page's script fills with
 * the course's banner.
 */
public class CourseBanner {

	private final String courseId;

	public CourseBanner(final String courseId) {
		this.courseId = courseId;
	}

	public Element render(final ViewContext context) {
		final Div banner = new Div();
		banner.setClass("courseBanner");
		// A null id still writes the attribute, as an empty value, so the page's script always
		// finds it.
		banner.addAttribute("data-course-id", courseId == null ? "" : courseId);
		return banner;
	}
}
