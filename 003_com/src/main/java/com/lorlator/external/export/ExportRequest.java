/*
 * Carries the three inputs of one export: the context used to build the table, the database
 * connection the table is read from, and the writer that receives the CSV text.
 */
package com.lorlator.external.export;

import com.lorlator.core.ContextManager;

import java.io.Writer;
import java.sql.Connection;

public final class ExportRequest {
	/**
	 * The fields are package-private so that TableExporter.export can read them directly.
	 */
	final ContextManager context;
	final Connection connection;
	final Writer writer;

	public ExportRequest(final ContextManager context, final Connection connection, final Writer writer) {
		this.context = context;
		this.connection = connection;
		this.writer = writer;
	}
}
