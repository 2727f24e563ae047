package com.lorlator.external.export;

import com.lorlator.util.cell.TableData;
import com.lorlator.util.cell.TableSource;

import java.sql.Connection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A table with no headers and no rows: an export of it writes nothing.
 */
final class EmptyTable implements TableSource {

	@Override
	public TableData getTable(final Map<String, String[]> params, final Connection connection) {
		// Null headers mean no header row, and the empty row list means the export writes nothing.
		return new TableData(null, Collections.<List<String>> emptyList());
	}

	@Override
	public String descriptionKey() {
		return "";
	}
}
