/*
 * Expands a transcript line into a list. A SHARED line is replaced by every line of the full list
 * whose id equals the shared line's group, found through SameIdFilter. Any other line becomes a
 * one-element list.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Function;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.util.CollectionUtil;

import java.util.Collections;
import java.util.List;

final class SharedExpander implements Function<TranscriptLine, List<TranscriptLine>> {

	final List all;

	SharedExpander (final List all) {
		this.all = all;
	}

	@Override
	public final List<TranscriptLine> apply (final TranscriptLine line) {
		if (line.status != CourseStatus.SHARED) {
			// A non-shared line passes through as an immutable one-element list.
			return Collections.singletonList (line);
		}
		else {
			return CollectionUtil.filter(this.all, new SameIdFilter(this, line));
		}
	}

}
