package com.lorlator.appl.course;

import com.lorlator.view.ViewContext;

/**
 * Owner of the course pair functions (CourseCodeFunction and its neighbours).
 */
public class CourseCatalog
{
	/** The context of the user the courses are listed for. */
	private ViewContext userContext;

	// gives the course pair functions of this package access to the user's context
	static ViewContext getUserContext(final CourseCatalog catalog)
	{
		// A null catalog throws NullPointerException here, not in the calling function.
		return catalog.userContext;
	}
}
