package com.lorlator.external.export.csv;

import com.lorlator.core.ContextManager;

import java.io.Writer;
import java.sql.Connection;

/**
 * The request for an export, to be passed to a
 * {@link TableExporter} through the {@link Exporter} interface.
 */
public final class ExportRequest {
	/** The context of the current session. */
	final ContextManager session;

	/** The connection to use while exporting data. */
	final Connection connection;

	/** The writer to which the export data should be written. */
	final Writer writer;

	/**
	 * Stores the arguments as given; the exporter writes to the writer but does not close it.
	 */
	public ExportRequest(ContextManager session, Connection connection, Writer writer) {
		this.session = session;
		this.connection = connection;
		this.writer = writer;
	}
}
