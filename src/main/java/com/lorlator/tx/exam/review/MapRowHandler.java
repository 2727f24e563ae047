package com.lorlator.tx.exam.review;

import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * Puts each row's first column, as key, with its second column into a map.
 */
class MapRowHandler implements RowProcessor {

	private final Map<String, String> results;

	MapRowHandler(Map<String, String> results) {
		this.results = results;
	}

	@Override
	public void processRow(ResultSet rs) throws SQLException {
		// A later row with the same key replaces the earlier one, so the last row wins.
		results.put(rs.getString(1), rs.getString(2));
	}
}
