/*
 * Orders transcript lines by release date ascending, placing lines with no release date first.
 */
package com.lorlator.appl.transcript;

import java.util.Comparator;

final class ReleaseDateComparator implements Comparator<TranscriptLine> {

	@Override
	public int compare(TranscriptLine o1, TranscriptLine o2) {
		// Two missing dates compare equal; a missing date against a present one gives -1, so
		// undated lines sort before dated ones.
		if (o1.releaseDate == null && o2.releaseDate == null) {
			return 0;
		}
		else if (o1.releaseDate == null && o2.releaseDate != null) {
			return -1;
		}
		else if (o1.releaseDate != null && o2.releaseDate == null) {
			return 1;
		}
		return o1.releaseDate.compareTo (o2.releaseDate);
	}
}
