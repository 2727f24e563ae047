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
		// Undated lines sort after all dated lines and compare as equal among themselves.
		if ((o2.entryDate != null) && (o1.entryDate != null)) {
			if (o2.entryDate.after(o1.entryDate)) {
				return 1;
			}
			if (o2.entryDate.before(o1.entryDate)) {
				return -1;
			}
		}
		return (o1.entryDate == null ? 1 : 0) - (o2.entryDate == null ? 1 : 0);
	}

	final TranscriptBuilder3 builder;
}
