package com.lorlator.core.jdbc;

import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Collects the values of the first column into [first, last] ranges,
 * each covering at most 1000 consecutive rows.
 */
class RowCollector2 implements RowProcessor {
	final List rows;
	String[] lastRow;
	int rowCount;
	final NameRecordTask owner;

	RowCollector2(NameRecordTask o, List list) {
		owner = o;
		rows = list;
		lastRow = null;
	}

	@Override
	public void processRow(ResultSet rs) throws SQLException {
		String x = rs.getString(1);
		if (lastRow == null || rowCount == 1000) {
			lastRow = new String[] { x, x };
			rows.add(lastRow);
			rowCount = 1;
		} else {
			lastRow[1] = x;
			rowCount++;
		}
	}

}
