/*
 * Passes lines whose origin is the target line's id, but not a line whose own id equals its
 * origin, so the origin line is left out.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Predicate;

final class SameOriginFilter implements Predicate<TranscriptLine> {

	final TranscriptLine target;

	SameOriginFilter (final TranscriptLine line) {
		this.target = line;
	}

	@Override
	public final boolean apply (TranscriptLine line) {
		String originId = TranscriptLine.originOf(line);
		return this.target.id.equals (originId) && !line.id.equals (TranscriptLine.originOf(line));
	}
}
