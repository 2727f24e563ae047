/*
 * File-backed data source that reports the owning attachment's name, read on each call, while the
 * content type stays the file-based default.
 */
package com.lorlator.mail;

import java.io.File;

import javax.activation.FileDataSource;

class NamedFileDataSource extends FileDataSource
{
	final StoredAttachment owner;

	NamedFileDataSource(final StoredAttachment owner, final File file) {
		super(file);
		this.owner = owner;
	}

	@Override
	public String getName() {
		return this.owner.attachment.name;
	}
}
