package com.lorlator.api.rest.course.a;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * The course a REST request of the course endpoints is about.
 */
public final class CoursesController {

	/** The request parameter that names the course. */
	public static final String COURSE_KEY_PARAMETER = "courseKey";

	private CoursesController() {
	}

	/** The key of the course the current request names, or null outside a request or where it names none. */
	public static String currentCourseKey() {
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		// Outside a servlet request, or on a thread with no bound attributes, there is no request
		// to read.
		if (!(attributes instanceof ServletRequestAttributes)) {
			return null;
		}
		HttpServletRequest request = ((ServletRequestAttributes) attributes).getRequest();
		// Where the parameter repeats, its first value is returned; where it is absent, null.
		return request.getParameter(COURSE_KEY_PARAMETER);
	}
}
