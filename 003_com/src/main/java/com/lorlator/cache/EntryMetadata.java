package com.lorlator.cache;

import org.apache.commons.io.FilenameUtils;

public class EntryMetadata {
	public static final EntryMetadata EMPTY = new EntryMetadata(-1, -1, "");
	private final long size, lastModified;
	private final String name, extension;

	public EntryMetadata(long size, long modified, String name) {
		super();
		this.size = size;
		this.lastModified = modified;
		this.name = name;
		this.extension = FilenameUtils.getExtension(name);
	}

	public long getSize() {
		return size;
	}

	public long getLastModified() {
		return lastModified;
	}

	public String getName() {
		return name;
	}

	public String getExtension() {
		return extension;
	}

	/** The content type of the entry, as its name tells it; null where the name tells none. */
	public String getContentType() {
		return name == null ? null : java.net.URLConnection.guessContentTypeFromName(name);
	}

}
