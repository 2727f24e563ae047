package com.lorlator.attachment;

import java.io.File;

/**
 * A file sent with a mail, under the name the mail gives it.
 */
public class ReportAttachment {

	private final File file;
	private final String name;

	private ReportAttachment(File file, String name) {
		this.file = file;
		this.name = name;
	}

	/** The file, named by the given name; by its own where none is given. */
	public static ReportAttachment of(File file, String name) {
		// A null or empty name falls back to the file's own name, so the name is never empty. A
		// null file then fails here.
		return new ReportAttachment(file, name == null || name.isEmpty() ? file.getName() : name);
	}

	public File getFile() {
		return file;
	}

	public String getName() {
		return name;
	}
}
