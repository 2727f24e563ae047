package com.lorlator.mekp.common.messages;

import com.lorlator.appl.course.CourseRevision;

/**
 * A course revision as the host sends it to a client.
 */
public class CourseRevisionMessage extends BaseMessage {

	private final CourseRevision revision;

	public CourseRevisionMessage(CourseRevision revision) {
		// Kept as given; this class offers no getter for it.
		this.revision = revision;
	}
}
