package com.lorlator.external.export.csv;

import com.lorlator.core.ContextManager;
import com.lorlator.util.table.TableSource;

/**
 * {@link TableExporter} that exports a {@link ViewTable}.
 */
public final class ViewTableExporter extends TableExporter {
	/**
	 * Builds a ViewTable over the schema from the session's configuration.
	 */
	@Override
	protected TableSource createTable(ContextManager context) {
		return new ViewTable(context.getConfiguration().getSchema());
	}
}
