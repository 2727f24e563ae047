package com.lorlator.util.source;

import com.lorlator.io.InputSupplier;
import com.lorlator.util.archive.ExtractResult;
import com.lorlator.util.archive.ZipEntryVisitor;
import com.lorlator.util.zip.ArchiveResult;
import com.lorlator.util.zip.ZipEntryHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;

/**
 * An opened archive (a zip file) whose entries can be read one by one or by name.
 */
public interface ArchiveSource {

	/** An input supplier for the named entry, or null when it cannot be made. */
	InputSupplier<InputStream> openEntry(String name);

	/** Hands every entry with its content to the visitor, in archive order. */
	void forEachEntry(ZipEntryVisitor visitor) throws IOException;

	/** Hands every entry with its content to the handler, in archive order; its failed entries fail the read. */
	default void readAll(final ZipEntryHandler handler) throws IOException {
		// The ZipEntryVisitor here is com.lorlator.util.archive's, not the abstract handler base
		// in com.lorlator.util.zip. This adapter passes every entry straight to the handler.
		forEachEntry(new ZipEntryVisitor() {
			public void visit(ZipEntry entry, InputStream input) throws IOException {
				handler.handleEntry(entry, input);
			}

			public ExtractResult getResult() {
				// A new result on every call. It takes the handler's errors as they stand at that
				// moment, and is empty when the handler has no result.
				ExtractResult result = new ExtractResult();
				ArchiveResult handled = handler.getResult();
				if (handled != null)
					result.getErrors().addAll(handled.getErrors());
				return result;
			}
		});
	}

	/** Releases the archive; errors while closing are ignored. */
	void close();

	/** Whether entries can be opened by name in any order. */
	boolean isRandomAccess();
}
