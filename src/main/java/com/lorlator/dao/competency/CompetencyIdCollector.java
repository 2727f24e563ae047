/*
 * Maps each row's first three columns to a CompetencyRow and adds the row's code to a set the
 * caller supplies.
 */
package com.lorlator.dao.competency;

import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

/**
 * Reads a competency row (code, title, status) and collects its code.
 */
public class CompetencyIdCollector implements RowMapper<CompetencyRow> {

	private final Set<String> codes;

	public CompetencyIdCollector(Set<String> codes) {
		this.codes = codes;
	}

	@Override
	public CompetencyRow mapRow(ResultSet rs) throws SQLException {
		CompetencyRow row = new CompetencyRow(rs.getString(1), rs.getString(2), rs.getString(3));
		// The set is shared, so codes from every mapped row accumulate there, each once.
		codes.add(row.code);
		return row;
	}
}
