/*
 * Turns each result-set row into a ValidityWindow for the user given at construction, reading
 * columns one to seven by position; column two is read through ResultSetReader.getBoolean instead
 * of the plain JDBC getter.
 */
package com.lorlator.dao.appl.signoff;

import com.lorlator.appl.ar.assessment.ValidityWindow;
import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 
 * RECORD MAPPER
 * 
 */
class SignoffRecordMapper implements RowMapper<ValidityWindow> {

	final String userId;
	final RecordDao owner;

	SignoffRecordMapper(RecordDao owner, String userId) {
		this.owner = owner;
		this.userId = userId;
	}

	@Override
	public final ValidityWindow mapRow(ResultSet rs) throws SQLException {
		return new ValidityWindow(userId, rs.getString(1), ResultSetReader.getBoolean(rs, 2),
			rs.getTimestamp(3), rs.getTimestamp(4), rs.getString(5),
			rs.getTimestamp(6), rs.getTimestamp(7));

	}
}
