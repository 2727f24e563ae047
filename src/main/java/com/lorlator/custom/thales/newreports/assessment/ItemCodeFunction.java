package com.lorlator.custom.thales.newreports.assessment;

import com.lorlator.db.RowMapper;
import com.lorlator.util.Pair;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads a row of an id (first column) and a number (second column) as a pair, as ExportReport's
 * query of a section's questions and their positions returns them.
 */
final class ItemCodeFunction implements RowMapper<Pair<String, Integer>> {

	@Override
	public Pair<String, Integer> mapRow(ResultSet rs) throws SQLException {
		// getInt reads a SQL NULL as 0, so a missing number cannot be told apart from 0.
		return new Pair<String, Integer>(rs.getString(1), rs.getInt(2));
	}
}
