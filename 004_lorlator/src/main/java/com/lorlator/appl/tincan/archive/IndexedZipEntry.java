/*
 * Pairs a zip entry with an integer position so entries can be sorted by that position; toString
 * gives the entry name, then the index.
 */
package com.lorlator.appl.tincan.archive;

import com.lorlator.view.Diagnostics;
import com.lorlator.view.ViewContext;

import java.util.zip.ZipEntry;

class IndexedZipEntry implements Comparable<IndexedZipEntry> {
	IndexedZipEntry(int index, ZipEntry entry) {
		this.index = index;
		this.entry = entry;
	}

	@Override
	public int compareTo(IndexedZipEntry other) {
		// Sorts in ascending index order: index 3 compared with index 5 returns -2, so 3 comes
		// first.
		return index - other.index;
	}

	@Override
	public String toString() {
		Diagnostics.check();
		String description = entry.getName() + " " + index;
		if (ViewContext.getCurrent() == null) {
			Diagnostics.setArgs(new String[4]);
		}
		return description;
	}

	static ZipEntry getEntry(IndexedZipEntry item) {
		return item.entry;
	}

	static int getIndex(IndexedZipEntry item) {
		return item.index;
	}

	private int index;
	private ZipEntry entry;
}
