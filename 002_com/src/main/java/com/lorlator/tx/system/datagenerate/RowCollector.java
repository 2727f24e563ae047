/*
 * Row callback that appends one KeyValuePair per result row to the caller's list, taken from
 * columns 1 and 2 with a null third value.
 */
package com.lorlator.tx.system.datagenerate;

import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

final class RowCollector implements RowProcessor {

	final List rows;

	RowCollector(List to) {
		rows = to;
	}

	@Override
	public void processRow(final ResultSet resultSet) throws SQLException {
		rows.add(new KeyValuePair(resultSet.getString(1), resultSet.getString(2), null));
	}
}
