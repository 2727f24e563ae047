package com.lorlator.external.export.csv;

import com.lorlator.core.ContextManager;
import com.lorlator.util.table.TableSource;

/**
 * {@link TableExporter} that exports an {@link EmptyTable}.
 */
public final class EmptyTableExporter extends TableExporter {
	/**
	 * Ignores the context and always returns a new EmptyTable.
	 */
	@Override
	protected TableSource createTable(ContextManager context) {
		return new EmptyTable();
	}
}
