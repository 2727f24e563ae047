/*
 * Guava predicate that keeps transcripts whose completion status is anything but
 * CourseStatus.SHARED, null included.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Predicate;
import com.lorlator.appl.course.CourseStatus;

final class NotSharedPredicate implements Predicate<Transcript> {
	@Override
	public boolean apply(Transcript transcript) {
		return transcript.getCompletionStatus() != CourseStatus.SHARED;
	}
}
