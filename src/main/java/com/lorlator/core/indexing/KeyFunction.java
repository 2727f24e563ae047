package com.lorlator.core.indexing;

import com.google.common.base.Function;
import com.lorlator.core.enrollment.CourseKey;
import com.lorlator.core.enrollment.CourseRecord;

/**
 * A course record's key: its learner and course.
 */
class KeyFunction implements Function<CourseRecord, CourseKey> {

	@Override
	public CourseKey apply(CourseRecord record) {
		// Only learner and course form the key; section, session and status do not.
		return new CourseKey(record.userId, record.courseId);
	}
}
