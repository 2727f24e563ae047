/*
 * Exports the result of a QueryTemplate built from the code in the export configuration, using the
 * CSV writing path inherited from TableExporter.
 */
package com.lorlator.external.export;

import com.lorlator.core.ContextManager;
import com.lorlator.util.cell.TableSource;

public final class ConfigExporter extends TableExporter {
	@Override
	protected final TableSource createTable(final ContextManager appContext) {
		return new QueryTemplate(appContext.getConfig().getExportConfig().code);
	}
}
