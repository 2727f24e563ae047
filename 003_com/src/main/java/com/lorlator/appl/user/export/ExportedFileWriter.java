/*
 * Copies an exported file into an output stream, then deletes it from disk.
 */
package com.lorlator.appl.user.export;

import com.lorlator.io.StreamWriter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.io.FileUtils;

class ExportedFileWriter implements StreamWriter {

	final ExportContext owner;
	private String fileName;

	public ExportedFileWriter(ExportContext experimentalFile2, String redact) {
		owner = experimentalFile2;
		fileName = redact;
	}

	@Override
	public void writeTo(OutputStream outputStream) throws IOException {
		// Throws an IOException with no message when either the root or the folder of the owner is
		// unset.
		if (ExportContext.folderOf(owner)==null || ExportContext.rootOf(owner)==null)
			throw new IOException();
		// Plain concatenation adds no separators, so root and folder must already end with one,
		// e.g. "/data/" + "exp/" + "a.csv".
		File file = new File(ExportContext.rootOf(owner) + ExportContext.folderOf(owner) + fileName);
		FileUtils.copyFile(file, outputStream);
		// Reached only after the copy succeeds; if copyFile throws, the file stays on disk.
		file.delete();
	}
}
