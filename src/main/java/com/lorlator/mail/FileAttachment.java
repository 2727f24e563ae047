package com.lorlator.mail;

import java.io.File;

import javax.activation.DataSource;

/**
 * A mail attachment read from a file, sent under its own content type and name.
 */
public abstract class FileAttachment implements DataSourceProvider
{
	private final File		file;
	private final String	contentType;
	private final String	name;

	public FileAttachment(final File file, final String contentType, final String name) {
		this.file = file;
		this.contentType = contentType;
		this.name = name;
	}

	@Override
	public DataSource getDataSource(final String key) {
		// The key is ignored; each call makes a new data source over the same file.
		return new ContentDataSource(this, this.file);
	}

	/**
	 * Package-level static accessors let ContentDataSource read the type and name without public
	 * getters.
	 */
	static String contentTypeOf(final FileAttachment attachment) {
		return attachment.contentType;
	}

	static String nameOf(final FileAttachment attachment) {
		return attachment.name;
	}
}
