/*
 * Receives each zip entry with its open stream, then reports an extraction result.
 */
package com.lorlator.util.archive;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;

public interface ZipEntryVisitor {
	void visit(ZipEntry entry, InputStream input) throws IOException;
	ExtractResult getResult();
}
