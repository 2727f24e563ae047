/*
 * Supplies input streams for one named entry of a ZipArchive, resolving the entry again on each
 * openStream call rather than at construction. The lookup first tries the exact name, then the
 * name with backslashes, then case-insensitive scans of both forms.
 */
package com.lorlator.util.archive;

import com.lorlator.io.InputSupplier;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;

class ZipEntryOpener implements InputSupplier<InputStream>{
	final String entryName;
	final ZipArchive archive;
	
	/** Package private constructor */
	ZipEntryOpener(ZipArchive archive, String name) {
		this.archive = archive;
		this.entryName = name;
	}
	
	@Override 
	public final InputStream openStream() throws IOException {
		// Because the entry is resolved here, a missing entry shows up as FileNotFoundException on
		// this call.
		return ZipArchive.getZipFile(archive).getInputStream(findEntry());
	}

	private final ZipEntry findEntry() throws FileNotFoundException {
		ZipEntry entry = ZipArchive.getZipFile(archive).getEntry(entryName);
		if (entry == null) {
			// Covers entries stored with backslash separators, so "a/b.txt" is also tried as
			// "a\b.txt".
			String entryNameWindows = entryName.replace('/', '\\');
			entry = ZipArchive.getZipFile(archive).getEntry(entryNameWindows);
			if (entry == null)	// fall back to iterating entries instead
				try {					
					// Each scan walks every entry, and the first case-insensitive match wins.
					for (ZipEntry e : ZipUtil.entries(ZipArchive.getZipFile(archive)))
						if (entryName.equalsIgnoreCase(e.getName())) { 
							return e; 
						}
					for (ZipEntry e : ZipUtil.entries(ZipArchive.getZipFile(archive)))
						if (entryNameWindows.equalsIgnoreCase(e.getName())) {
							return e; 
						}
					throw new FileNotFoundException(notFoundPrefix + entryName + "");
				} catch (FileNotFoundException e) {
					throw e;
				}
		}
		
		return entry;
	}
	
	private static final String notFoundPrefix = "";

}
