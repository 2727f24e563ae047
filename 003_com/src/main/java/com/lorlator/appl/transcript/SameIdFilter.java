/*
 * Passes each candidate line whose id equals the group of the reference line; SharedExpander uses
 * it to expand a shared line.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Predicate;

class SameIdFilter implements Predicate<TranscriptLine> {
	final TranscriptLine reference;
	final SharedExpander owner;
	SameIdFilter (final SharedExpander owner, final TranscriptLine reference) {
		this.owner = owner;
		this.reference = reference;
	}

	@Override
	public final boolean apply (final TranscriptLine candidate) {
		// candidate.id must not be null, and groupOf is computed again for every candidate.
		return candidate.id.equals (TranscriptLine.groupOf(reference));
	}
}
