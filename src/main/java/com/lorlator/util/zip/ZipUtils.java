package com.lorlator.util.zip;

import com.lorlator.view.ViewContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Helpers for reading zip archives.
 */
public final class ZipUtils {

	private static ViewContext[] viewContexts;

	private ZipUtils() {
	}

	/** The shared view context array the readers check in their loops; null unless set. */
	static ViewContext[] viewContexts() {
		return viewContexts;
	}

	/** The entries of the archive, in their order in the file. */
	public static List<ZipEntry> entries(ZipFile zipFile) {
		// Copied into a new list the caller may change. ZipFile.entries throws
		// IllegalStateException once the file is closed.
		return new ArrayList<ZipEntry>(Collections.list(zipFile.entries()));
	}
}
