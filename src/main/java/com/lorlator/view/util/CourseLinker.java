package com.lorlator.view.util;

import com.lorlator.appl.CourseRecord;
import com.lorlator.transaction.TransactionContext;

/**
 * Makes the links of the course pages, on the server the request came to.
 */
public class CourseLinker {

	private final TransactionContext context;

	public CourseLinker(TransactionContext context) {
		this.context = context;
	}

	/** The link that launches the course. */
	public String getLaunchLink(CourseRecord course) {
		// The launch transaction's URL from the context manager, with the course id as its only
		// query parameter.
		return context.getContextManager().buildTxUrl("LaunchCourse") + "?courseId=" + course.getCourseId();
	}
}
