/*
 * Sorts editor entries by usage count, highest first.
 */
package com.lorlator.tx.comp.editor;

import java.util.Comparator;

final class UsageCountComparator implements Comparator<EditorEntry> {
	
	@Override
	public final int compare(EditorEntry r1, EditorEntry r2) {
		// Subtracting the first count from the second gives descending order: counts 3 and 1 yield
		// -2, which puts the 3 first.
		return (EditorEntry.getCount(r2) - EditorEntry.getCount(r1));

	}

}
