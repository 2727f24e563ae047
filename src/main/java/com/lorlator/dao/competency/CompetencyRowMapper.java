package com.lorlator.dao.competency;

import com.lorlator.db.RowMapper;
import com.lorlator.model.competency.CompetencyStatus;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;

/**
 * Reads a competency the user submitted: id, title, required (Y/N), due date, status, expiry
 * date and completion percentage; its modules are attached later.
 */
public class CompetencyRowMapper implements RowMapper<CompetencyStatus> {

	@Override
	public CompetencyStatus mapRow(ResultSet rs) throws SQLException {
		// Only an exact "Y" counts as required, so "y" or null is false. A null percentage reads
		// as 0. Modules start as an empty list.
		return new CompetencyStatus(rs.getString(1), rs.getString(2), "Y".equals(rs.getString(3)), rs.getTimestamp(4), rs.getString(5),
				rs.getTimestamp(6), rs.getFloat(7), Collections.emptyList());
	}
}
