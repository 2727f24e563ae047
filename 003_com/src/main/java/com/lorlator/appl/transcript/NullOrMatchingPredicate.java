/*
 * Accepts a line that has no linked code, or whose linked code equals its own code.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Predicate;

final class NullOrMatchingPredicate implements Predicate<TranscriptLine> {
	@Override
	public final boolean apply(TranscriptLine line) {
		return ((TranscriptLine.getLinkedCode(line) == null)
				|| (TranscriptLine.getLinkedCode(line).equals(line.code)));
	}
}
