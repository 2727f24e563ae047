package com.lorlator.net;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.commons.io.FileUtils;

/**
 * Files fetched from URLs.
 */
public final class UrlFiles {

	private UrlFiles() {
	}

	/** Downloads the content of the URL into a new temporary file; the caller deletes it. */
	public static File download(URL url) throws IOException {
		// A null suffix gives the file a .tmp ending in the system temporary directory.
		File file = File.createTempFile("download", null);
		FileUtils.copyURLToFile(url, file);
		return file;
	}
}
