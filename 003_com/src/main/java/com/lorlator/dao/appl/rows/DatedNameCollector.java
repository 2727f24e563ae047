/*
 * Collects first-column names into a caller's list, dropping any row whose second-column timestamp
 * is earlier than the cutoff date.
 */
package com.lorlator.dao.appl.rows;

import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

final class DatedNameCollector implements RowProcessor {
	DatedNameCollector(Date date, List nameList) {
		this.cutoff = date;
		this.names = nameList;
	}

	@Override
	public void processRow(final ResultSet rs) throws SQLException {
		String colValue = ResultSetReader.readString(rs, 1);
		Timestamp viewed = rs.getTimestamp(2);
		// A null timestamp, or one exactly at the cutoff, keeps the row.
		if ((viewed != null) && (viewed.getTime() < this.cutoff.getTime())) {
			return;
		}
		this.names.add(colValue);
	}

	final Date cutoff;
	final List names;
}
