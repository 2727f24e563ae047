/*
 * Serves one in-memory copy of a stream as a named data source, the stream being read fully at
 * construction. The key passed to getDataSource is ignored, and subclasses supply isReady and
 * bindLong.
 */
package com.lorlator.mail;

import java.io.IOException;
import java.io.InputStream;

import javax.activation.DataSource;
import javax.mail.util.ByteArrayDataSource;

public abstract class ByteArrayProvider implements DataSourceProvider
{
	private final ByteArrayDataSource	dataSource;

	public ByteArrayProvider(final InputStream stream, final String contentType, final String name) throws IOException {
		this.dataSource = new ByteArrayDataSource(stream, contentType);
		this.dataSource.setName(name);
	}

	@Override
	public DataSource getDataSource(final String key) {
		return this.dataSource;
	}
}
