/*
 * Exports a ColumnTable keyed by the id of the configured domain, read from the session context on
 * each export.
 */
package com.lorlator.external.export.csv;

import com.lorlator.core.ContextManager;
import com.lorlator.util.table.TableSource;

/**
 * {@link TableExporter} that exports a {@link ColumnTable}.
 */
public final class IndexTableExporter extends TableExporter {
	@Override
	protected TableSource createTable(ContextManager context) {
		return new ColumnTable(context.getConfiguration().getDomain().id);
	}
}
