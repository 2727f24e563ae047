package com.lorlator.appl.user.export;

/**
 * Where the files of a user export are written: a root directory and the export's folder
 * within it.
 */
public class ExportContext {

	private final String root;
	private final String folder;

	public ExportContext(String root, String folder) {
		this.root = root;
		this.folder = folder;
	}

	/**
	 * Package-level readers: only classes in this package can reach root and folder.
	 */
	static String rootOf(ExportContext context) {
		return context.root;
	}

	static String folderOf(ExportContext context) {
		return context.folder;
	}
}
