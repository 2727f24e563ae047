package com.lorlator.appl.transcript;

import java.util.Comparator;

/**
 * Orders lines newest first by entry date.
 */
class DateDescendingComparator implements Comparator<TranscriptLine> {
	DateDescendingComparator(TranscriptBuilder3 builder) {
		this.builder = builder;
	}

	@Override
	public int compare(TranscriptLine o1, TranscriptLine o2) {
		// When either date is null the lines compare as equal, so undated lines keep no fixed
		// place.
		if ((o2.entryDate != null) && (o1.entryDate != null)) {
			if (o2.entryDate.after(o1.entryDate)) {
				return 1;
			}
			if (o2.entryDate.before(o1.entryDate)) {
				return -1;
			}
		}
		return 0;
	}

	final TranscriptBuilder3 builder;
}
