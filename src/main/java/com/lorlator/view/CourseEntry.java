package com.lorlator.view;

import org.apache.ecs.Element;
import org.apache.ecs.StringElement;

/** Pieces of the entries of a course list on a page. */
public final class CourseEntry {

	private CourseEntry() {
	}

	/** What stands between two entries of a line. */
	public static Element separator() {
		// A comma and a space, as a new element on each call.
		return new StringElement(", ");
	}
}
