/*
 * Tests whether a course-and-session pair matches any held transcript line; an empty list gives
 * false.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Predicate;
import com.lorlator.util.Pair;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

class MatchingPairPredicate implements Predicate<Pair<String, String>> {
	MatchingPairPredicate(TranscriptBuilder3 builder, List list) {
		this.builder = builder;
		this.lines = list;
	}

	@Override
	public final boolean apply(Pair<String, String> pair) {
		String[] stringTable = Transcript.getStringTable();
		Iterator it = this.lines.iterator();
		// a missing string table ends the scan after the first line
		do {
			if (!it.hasNext()) {
				break;
			}
			TranscriptLine line = (TranscriptLine) it.next();
			// Example: pair ("C1", "") matches any line of course C1, while ("C1", "S2") needs
			// sessionId "S2"; each line's courseId must be non-null, since equals is called on it.
			if ((line.courseId.equals(pair.getFirst()))
					&& ((StringUtils.isBlank(pair.getSecond())) || (pair.getSecond().equals(line.sessionId)))) {
				return true;
			}
		} while (stringTable != null);
		return false;
	}

	final TranscriptBuilder3 builder;
	final List lines;
}
