package com.lorlator.content;

import com.lorlator.core.Info;

import java.io.File;

/**
 * The places content lives under the installation's private root: the repository the content
 * is deposited in, and the styles location it is enrolled into.
 */
public enum ContentLocation {
	REPOSITORY("repository"),
	STYLES("styles");

	private final String directory;

	ContentLocation(final String directory) {
		this.directory = directory;
	}

	/** The path of the named entry in this location. */
	public String location(final Info info, final String name) {
		// Example: REPOSITORY.location(info, "pack") gives <root>/repository/pack, where <root> is
		// what info.getRootDirectory(true) returns.
		return new File(new File(info.getRootDirectory(true), directory), name).getPath();
	}

	/** The path of the child named name, in this location, of the entry at parent. */
	public String childLocation(final Info info, final String name, final String parent) {
		// Only the last element of parent counts. Parent "/tmp/x/pack" with name "a.css" gives
		// <location of pack>/a.css.
		return new File(location(info, new File(parent).getName()), name).getPath();
	}
}
