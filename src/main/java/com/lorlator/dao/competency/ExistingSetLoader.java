package com.lorlator.dao.competency;

import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

/**
 * Collects the first column of each row into a set.
 */
public class ExistingSetLoader implements RowProcessor {

	private final Set<String> existing;

	public ExistingSetLoader(Set<String> existing) {
		this.existing = existing;
	}

	@Override
	public void processRow(ResultSet rs) throws SQLException {
		// Duplicate values collapse into one entry in the set.
		existing.add(rs.getString(1));
	}
}
