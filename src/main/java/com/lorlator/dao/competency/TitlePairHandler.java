/*
 * Maps each result row to a pair whose first value is the row's first string column and whose
 * second is its second column.
 */
package com.lorlator.dao.competency;

import com.lorlator.db.RowMapper;
import com.lorlator.util.Pair;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads a learning module's id and title.
 */
public class TitlePairHandler implements RowMapper<Pair<String, String>> {

	@Override
	public Pair<String, String> mapRow(ResultSet rs) throws SQLException {
		return new Pair<String, String>(rs.getString(1), rs.getString(2));
	}
}
