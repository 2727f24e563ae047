package com.lorlator.external.export;

import com.lorlator.core.AppContext;
import com.lorlator.util.cell.TableSource;

public final class ListExporter extends TableExporter {
	@Override
	protected final TableSource createTable(final AppContext appContext) {
		return new UserTable(appContext.getConfig().getSchema());
	}
}
