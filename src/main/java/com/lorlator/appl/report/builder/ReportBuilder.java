package com.lorlator.appl.report.builder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Delivers a written report as its definition says: its file is copied to the definition's
 * location (a directory, which a transfer to an outside host mounts).
 */
public class ReportBuilder {

	public ReportResult build(ReportDefinition definition) {
		// The location is taken as a directory path. Nothing is created or checked until a file is
		// delivered.
		return new ReportResult(new File(definition.getLocation()));
	}

	/** Copies the file into the result's directory, under the given subfolder (none where blank). */
	public void deliver(ReportResult result, File file, String subfolder) throws IOException {
		// A null or empty subfolder delivers straight into the target directory.
		File directory = subfolder == null || subfolder.isEmpty() ? result.getTarget() : new File(result.getTarget(), subfolder);
		// Creates the directory and any missing parents, and does nothing where they already
		// exist.
		Files.createDirectories(directory.toPath());
		// The file keeps its name and replaces any file of that name already in the directory.
		Files.copy(file.toPath(), new File(directory, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
