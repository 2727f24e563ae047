/*
 * Compares dotted version strings numerically, one segment at a time, and recurses on the rest
 * when the leading numbers match.
 */
package com.lorlator.appl.course;

import java.util.Comparator;

final class VersionComparator implements Comparator<String> {
	@Override
	public final int compare(final String x, final String y) {
		try {
			// Leading segments compare as integers, so "1.10" against "1.9" recurses to "10"
			// against "9" and returns 1.
			final String versionX = x.indexOf('.') == -1 ? x : x.substring(0, x.indexOf('.'));
			final String versionY = y.indexOf('.') == -1 ? y : y.substring(0, y.indexOf('.'));
			if (Integer.parseInt(versionX) > Integer.parseInt(versionY)) {
				return 1;
			} else if (Integer.parseInt(versionX) < Integer.parseInt(versionY)) {
				return -1;
			} else if (Integer.parseInt(versionX) == Integer.parseInt(versionY)) {
				// With equal leading numbers, the string that still has more segments ranks
				// higher, so "2.0" against "2" returns 1.
				if (x.indexOf('.') >= 0 && y.indexOf('.') < 0) {
					return 1;
				} else if (x.indexOf('.') < 0 && y.indexOf('.') >= 0) {
					return -1;
				} else if (x.indexOf('.') < 0 && y.indexOf('.') < 0) {
					// Two equal single segments give 0, and any parse failure gives 1.
					return 0;
				} else {
					return compare(x.substring(x.indexOf('.')+1), y.substring(y.indexOf('.')+1));
				}
			} else {
				return 1;
			}
		} catch (Exception e) {
			/* ignore and send back 1 */
			return 1;
		}
	}
}
