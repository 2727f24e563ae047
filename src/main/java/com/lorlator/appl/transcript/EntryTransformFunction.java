package com.lorlator.appl.transcript;

import com.google.common.base.Function;

/**
 * The index row of a course of the transcript table: its offering, course and program code, the
 * owner's display name and the grading method; null where the table holds no such course.
 */
class EntryTransformFunction implements Function<String, TranscriptRow2> {

	private final TranscriptTable table;

	EntryTransformFunction(TranscriptTable table) {
		this.table = table;
	}

	@Override
	public TranscriptRow2 apply(String courseId) {
		Transcript course = table.getCourse(courseId);
		// A course id the table doesn't know gives null instead of a row, so callers must expect
		// null results.
		if (course == null) {
			return null;
		}
		return new TranscriptRow2(course.getOfferingCode(), course.getCode(), course.getProgramCode(), course.getOwnerDisplayName(), course.getGradingMethod());
	}
}
