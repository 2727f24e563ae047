/*
 * File-backed data source whose content type and name are asked of the owning FileAttachment on
 * each call rather than derived from the file.
 */
package com.lorlator.mail;

import java.io.File;

import javax.activation.FileDataSource;

class ContentDataSource extends FileDataSource
{
	final FileAttachment	owner;

	ContentDataSource(final FileAttachment owner, final File file) {
		super(file);
		this.owner = owner;
	}

	@Override
	public String getContentType() {
		return FileAttachment.contentTypeOf(this.owner);
	}

	@Override
	public String getName() {
		return FileAttachment.nameOf(this.owner);
	}
}
