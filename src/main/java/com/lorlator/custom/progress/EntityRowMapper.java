package com.lorlator.custom.progress;

import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads an entity entry: id, name, code, description.
 */
public final class EntityRowMapper implements RowMapper<EntityEntry> {

	@Override
	public EntityEntry mapRow(ResultSet rs) throws SQLException {
		// Columns are read by position, so the query must select id, name, code and description in
		// that order.
		return new EntityEntry(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4));
	}
}
