package com.lorlator.util.archive;

import java.io.File;
import java.util.zip.ZipEntry;

import org.apache.commons.io.FilenameUtils;

public class SystemZipEntry extends ZipEntry {
	public SystemZipEntry(final ZipEntry entry) {
		super(entry);
	}

	/** Entry name with separators converted to those of the current system. */
	public String getSystemName() {
		return FilenameUtils.separatorsToSystem(super.getName());
	}

	@Override
	public int hashCode() {
		// Hash depends only on the entry name, so equally named entries hash alike.
		return getName().hashCode();
	}

	@Override
	public boolean isDirectory() {
		// Tests the stored name against the zip separator, which is always a forward slash.
		return getName().endsWith("/");
	}
}
