package com.lorlator.util.archive;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Helpers for reading zip files: their entries as an iterable, and the check of an extraction.
 */
public final class ZipUtil {

	private ZipUtil() {
	}

	/** The entries of the zip file, in the order the file holds them; each iteration starts afresh. */
	public static Iterable<ZipEntry> entries(final ZipFile zipFile) {
		// Each iterator() call asks the zip file for its entries anew, so the iterable can be
		// walked more than once while the file stays open.
		return new EntryIterable(zipFile);
	}

	/** Fails when entries could not be extracted; the messages of those entries make up the error. */
	public static void validate(ExtractResult result) throws IOException {
		// A null result counts as a success.
		if (result == null)
			return;
		List<String> errors = result.getErrors();
		// All messages go into one ZipException, which is an IOException, one message per line.
		if (!errors.isEmpty())
			throw new ZipException(String.join("\n", errors));
	}

	private static final class EntryIterable implements Iterable<ZipEntry> {
		private final ZipFile zipFile;

		EntryIterable(ZipFile zipFile) {
			this.zipFile = zipFile;
		}

		@Override
		public Iterator<ZipEntry> iterator() {
			return new ZipEntryIterator(this, zipFile.entries());
		}
	}
}
