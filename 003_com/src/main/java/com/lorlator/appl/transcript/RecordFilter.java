/*
 * Accepts a transcript entry only when it matches the stored code and value filters and also
 * passes the owner resolver's countable, course and owner checks.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Predicate;

class RecordFilter implements Predicate<TranscriptEntry3> {
	final String codeFilter;
	final String valueFilter;
	final TranscriptResolver2  owner;

	RecordFilter (TranscriptResolver2  owner,
				  String           codeFilter,
				  String           valueFilter) {
		this.owner = owner;
		this.codeFilter = codeFilter;
		this.valueFilter = valueFilter;
	}

	@Override
	public boolean apply (final TranscriptEntry3 e) {
		// Null entries are rejected first; the && chain stops at the first failing check, so
		// isCountable runs only on entries whose code and value match.
		if (e == null) { return false; }
		return TranscriptResolver2.matchesCodeAndValue (this.owner, e, this.codeFilter, this.valueFilter)
				&& this.owner.isCountable (e)
				&& TranscriptResolver2.passesCourseFilter (this.owner, e)
				&& TranscriptResolver2.passesOwnerFilter (this.owner, e);
	}

}
