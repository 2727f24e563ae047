package com.lorlator.files;

import java.io.File;

/**
 * The file a report was written to.
 */
public class ReportFile {

	private final File file;

	public ReportFile(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	public String getName() {
		// The last element of the path only, without its directories.
		return file.getName();
	}
}
