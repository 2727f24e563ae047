/*
 * Maps one result row to a SettingRecord, reading five columns by position: id, key, label, value
 * and creation timestamp.
 */
package com.lorlator.dao.binding;

import com.lorlator.db.RowMapper;
import com.lorlator.modulecatalog.SettingRecord;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

final class AvRowMapper implements RowMapper<SettingRecord> {

	@Override
	public final SettingRecord mapRow(final ResultSet rs) throws SQLException {
		int indx = 1;
		// The id column is read as text and parsed, so a null or non-numeric id throws
		// NumberFormatException.
		final int attributeId = Integer.parseInt(rs.getString(indx++));
		final String key = rs.getString(indx++);
		final String label = rs.getString(indx++);
		final String valuePart = rs.getString(indx++);
		final Timestamp createdAt = rs.getTimestamp(indx++);
		return new SettingRecord(attributeId, key, label, valuePart, createdAt);
	}

}
