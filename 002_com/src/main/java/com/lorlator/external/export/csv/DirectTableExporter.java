/*
 * Exports a UserTable over the schema from the session configuration, created anew on each export
 * call through createTable.
 */
package com.lorlator.external.export.csv;

import com.lorlator.core.ContextManager;
import com.lorlator.util.table.TableSource;

/**
 * {@link TableExporter} that exports a {@link UserTable}.
 */
public final class DirectTableExporter extends TableExporter {
	@Override
	protected TableSource createTable(ContextManager context) {
		return new UserTable(context.getConfiguration().getSchema());
	}
}
