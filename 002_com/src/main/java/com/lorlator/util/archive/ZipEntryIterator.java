/*
 * Adapts a raw Enumeration to a read-only Iterator of ZipEntry objects, passing each call straight
 * through to the enumeration.
 */
package com.lorlator.util.archive;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.zip.ZipEntry;

class ZipEntryIterator implements Iterator<ZipEntry> {
	final Iterable<ZipEntry> archive;
	final Enumeration entries;

	ZipEntryIterator(final Iterable<ZipEntry> archive, final Enumeration entries) {
		this.archive = archive;
		this.entries = entries;
	}

	@Override
	public final boolean hasNext() {
		return entries.hasMoreElements();
	}

	@Override
	public final ZipEntry next() {
		// The enumeration is untyped, so any element that is not a ZipEntry fails here with a
		// ClassCastException.
		return (ZipEntry) entries.nextElement();
	}

	@Override
	public final void remove() {
		// Enumeration offers no way to delete elements, so removal is refused.
		throw new UnsupportedOperationException();
	}
}
