package com.lorlator.files;

import java.io.File;

/**
 * Where the application keeps the files it writes: a stored file's name is resolved under its
 * directory.
 */
public class FileStore {

	private final File directory;

	public FileStore(File directory) {
		this.directory = directory;
	}

	/** The file of the report on disk: its own file where it is absolute, else under the store's directory. */
	public File getFile(ReportFile reportFile) {
		File file = reportFile.getFile();
		// A relative path is resolved under the store: directory "store" and path "reports/a.csv"
		// give "store/reports/a.csv".
		return file.isAbsolute() ? file : new File(directory, file.getPath());
	}
}
