package com.lorlator.database.sql;

import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * Puts each row's count (second column) under its key (first column).
 */
public class CountResultHandler implements RowProcessor {

	private final Map<String, Integer> counts;

	public CountResultHandler(Map<String, Integer> counts) {
		this.counts = counts;
	}

	@Override
	public void processRow(ResultSet rs) throws SQLException {
		// A key met twice keeps its later row's count; a count of SQL NULL is read as 0.
		counts.put(rs.getString(1), Integer.valueOf(rs.getInt(2)));
	}
}
