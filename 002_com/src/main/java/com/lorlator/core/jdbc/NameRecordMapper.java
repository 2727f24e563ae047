/*
 * Turns each result row into a fresh NameRecord, taking columns by position: name, description,
 * category, code.
 */
package com.lorlator.core.jdbc;

import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

class NameRecordMapper implements RowMapper<NameRecord> {
	final NameRecordTask owner;

	NameRecordMapper(NameRecordTask o) {
		owner = o;
	}

	@Override
	public NameRecord mapRow(ResultSet rs) throws SQLException {
		NameRecord record = new NameRecord();
		// Only the name is trimmed, so column 1 must not be null.
		record.name = rs.getString(1).trim();
		record.description = rs.getString(2);
		record.category = rs.getString(3);
		record.code = rs.getString(4);
		return record;
	}
}
