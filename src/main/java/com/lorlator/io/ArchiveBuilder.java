package com.lorlator.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

/**
 * Archive files written from streams.
 */
public final class ArchiveBuilder {

	private ArchiveBuilder() {
	}

	/** Writes the stream into a new temporary file and closes it; the caller deletes the file. */
	public static File build(InputStream stream) throws IOException {
		// No suffix given, so the file ends in ".tmp" and sits in the system temp directory.
		File file = File.createTempFile("archive", null);
		FileUtils.copyInputStreamToFile(stream, file);
		return file;
	}
}
