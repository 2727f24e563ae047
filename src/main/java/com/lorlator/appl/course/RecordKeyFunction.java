package com.lorlator.appl.course;

import com.google.common.base.Function;

/** The record key of a course cache's entry. */
class RecordKeyFunction implements Function<CourseItem3, String> {

	RecordKeyFunction(final CourseTranscriptCache cache) {
	}

	@Override
	public String apply(final CourseItem3 item) {
		// The cache is not kept; the key comes from the item's entry.
		return CourseItem3.entryOf(item).recordKey;
	}
}
