package com.lorlator.io;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.commons.io.FileUtils;

/**
 * File helpers of the application.
 */
public final class FileUtils2 {

	private FileUtils2() {
	}

	/** The file of the given path. */
	public static File toFile(String path) {
		// A relative path resolves against the working directory; the file need not exist.
		return new File(path);
	}

	/** Deletes the directory with all it holds; a directory that is not there is left alone. */
	public static void deleteDirectory(File directory) {
		try {
			FileUtils.deleteDirectory(directory);
		} catch (IOException e) {
			// Unchecked so callers need no throws clause; the IOException stays the cause.
			throw new UncheckedIOException(e);
		}
	}
}
