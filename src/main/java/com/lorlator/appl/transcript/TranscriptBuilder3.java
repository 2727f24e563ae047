package com.lorlator.appl.transcript;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the transcript report of a user.
 */
public class TranscriptBuilder3 {

	/** The lines of the given list that are grouped under the given line, in list order. */
	static List<TranscriptLine> assignChildren(final List<?> items, final TranscriptLine line) {
		final List<TranscriptLine> children = new ArrayList<TranscriptLine>();
		for (final Object item : items) {
			final TranscriptLine candidate = (TranscriptLine) item;
			if (candidate != line && line.id != null && line.id.equals(candidate.groupId)) {
				children.add(candidate);
			}
		}
		return children;
	}
}
