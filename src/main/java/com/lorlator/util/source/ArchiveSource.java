package com.lorlator.util.source;

import com.lorlator.io.InputSupplier;
import com.lorlator.util.archive.ZipEntryVisitor;

import java.io.IOException;
import java.io.InputStream;

/**
 * An opened archive (a zip file) whose entries can be read one by one or by name.
 */
public interface ArchiveSource {

	/** An input supplier for the named entry, or null when it cannot be made. */
	InputSupplier<InputStream> openEntry(String name);

	/** Hands every entry with its content to the visitor, in archive order. */
	void forEachEntry(ZipEntryVisitor visitor) throws IOException;

	/** Releases the archive; errors while closing are ignored. */
	void close();

	/** Whether entries can be opened by name in any order. */
	boolean isRandomAccess();
}
