package com.lorlator.dao.competency;

import com.lorlator.data.RowHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Adds each row's learning id (second column) to the list of its code (first column).
 */
public class LearningIdRowHandler implements RowHandler {

	private final Map<String, List<String>> learningIds;

	public LearningIdRowHandler(Object owner, Map<String, List<String>> learningIds) {
		this.learningIds = learningIds;
	}

	@Override
	public void processRow(ResultSet rs) throws SQLException {
		// Only codes already present as keys collect ids, and rows of any other code are dropped.
		// The caller must seed the map with a list per code.
		List<String> ids = learningIds.get(rs.getString(1));
		if (ids != null) {
			ids.add(rs.getString(2));
		}
	}
}
