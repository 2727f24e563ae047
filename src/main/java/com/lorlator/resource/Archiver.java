package com.lorlator.resource;

import java.io.File;

/**
 * Keeps folders that are no longer in use: moves them into the archive folder beside them.
 */
public final class Archiver {

	/** The folder, beside the archived ones, that keeps them. */
	public static final String ARCHIVE_FOLDER = "archive";

	private Archiver() {
	}

	/** Moves the folder (if there is one) into the archive folder of its parent, under a name not taken there yet. */
	public static void archive(File folder) {
		if (!folder.exists()) {
			return;
		}
		// mkdirs returns false when the archive folder already exists; that result is not checked.
		File archive = new File(folder.getParentFile(), ARCHIVE_FOLDER);
		archive.mkdirs();
		File target = new File(archive, folder.getName());
		// The first free suffix wins: with "data" and "data.1" taken, the folder becomes "data.2".
		for (int i = 1; target.exists(); i++) {
			target = new File(archive, folder.getName() + "." + i);
		}
		// renameTo reports failure by returning false rather than throwing.
		if (!folder.renameTo(target)) {
			throw new IllegalStateException("cannot archive " + folder);
		}
	}
}
