/*
 * Maps each result row to the String in its first column, so each row yields one String value.
 */
package com.lorlator.custom.huthwaite.newreports.responses;

import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

class ResultStringMapper implements RowMapper<String> {

	ResultStringMapper(ResponsesReport owner) {
		this.owner = owner;
	}

	@Override
	public String mapRow(ResultSet rs) throws SQLException {
		return rs.getString(1);
	}

	// Fields

	final ResponsesReport owner;

}
