package com.lorlator.custom.progress;

import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads a code entry: code, then label.
 */
public final class CodeRowMapper implements RowMapper<CodeEntry> {

	@Override
	public CodeEntry mapRow(ResultSet rs) throws SQLException {
		// Columns are read by position, so the query must select the code first and the label
		// second.
		return new CodeEntry(rs.getString(1), rs.getString(2));
	}
}
