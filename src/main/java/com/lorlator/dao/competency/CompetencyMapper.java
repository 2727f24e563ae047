/*
 * Builds a Competency from the competency_id, language_id and title columns by name, passing false
 * and null as its last two arguments.
 */
package com.lorlator.dao.competency;

import com.lorlator.dao.binding.Competency;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Maps competency records.
 */
public class CompetencyMapper implements RowMapper<Competency> {

	@Override
	public Competency mapRow(ResultSet rs) throws SQLException {
		return new Competency(rs.getString("competency_id"), rs.getString("language_id"), rs.getString("title"), false, null);
	}
}
