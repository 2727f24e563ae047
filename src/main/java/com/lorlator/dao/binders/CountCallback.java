package com.lorlator.dao.binders;

import com.google.common.collect.Table;
import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads question counts into a table: by type (first column) and id (second), the count (third).
 */
public class CountCallback implements RowProcessor {

	private final QuestionDao dao;
	private final Table<Integer, String, Integer> table;

	public CountCallback(QuestionDao dao, Table<Integer, String, Integer> table) {
		this.dao = dao;
		this.table = table;
	}

	@Override
	public void processRow(ResultSet rs) throws SQLException {
		// Keyed by type and id; a second row with the same pair overwrites the earlier count, as
		// Table.put does.
		table.put(rs.getInt(1), rs.getString(2), rs.getInt(3));
	}
}
