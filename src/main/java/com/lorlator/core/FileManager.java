package com.lorlator.core;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Moves the application's content files on disk (a repository's content into its styles location).
 */
public final class FileManager {

	/** Moves the file or directory at source to target, making target's parent directories. */
	public void move(final String source, final String target) throws IOException {
		final File to = new File(target);
		// A bare file name has no parent, so no directories are made for it.
		if (to.getParentFile() != null) {
			Files.createDirectories(to.getParentFile().toPath());
		}
		// REPLACE_EXISTING overwrites a target file, but a non-empty target directory still makes
		// the move fail.
		Files.move(new File(source).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
