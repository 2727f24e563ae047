package com.lorlator.dao.competency;

import com.lorlator.data.RowHandler;
import com.lorlator.util.Pair;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Map;

/**
 * Collects, by course id, a value and a time of each row (course id, value, time).
 */
public class CoursePairRowHandler implements RowHandler {

	private final Map<String, Pair<String, Timestamp>> result;

	public CoursePairRowHandler(Map<String, Pair<String, Timestamp>> result) {
		this.result = result;
	}

	@Override
	public void processRow(ResultSet rs) throws SQLException {
		// A course seen again replaces its earlier pair, so the last row of each course wins. The
		// query's order decides which row that is.
		result.put(rs.getString(1), new Pair<String, Timestamp>(rs.getString(2), rs.getTimestamp(3)));
	}
}
