package com.lorlator.external.export;

import com.lorlator.core.AppContext;

import java.io.Writer;
import java.sql.Connection;

public final class ExportRequest {
	final AppContext context;
	final Connection connection;
	final Writer writer;

	public ExportRequest(final AppContext context, final Connection connection, final Writer writer) {
		this.context = context;
		this.connection = connection;
		this.writer = writer;
	}
}
