/*
 * Maps a row to a SignatureRecord carrying the constructor's key and fills its fields from the
 * row.
 */
package com.lorlator.dao.appl.rows;

import com.lorlator.appl.certification.SignatureRecord;
import com.lorlator.db.RowMapper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

final class ItemRowMapper implements RowMapper<SignatureRecord> {
	ItemRowMapper(String colName, Connection con) {
		this.key = colName;
		this.connection = con;
	}

	@Override
	public SignatureRecord mapRow(ResultSet rs) throws SQLException {
		try {
			SignatureRecord item = new SignatureRecord(this.key);
			SignatureDao.populate(rs, item);
			// The extra details query runs per row on the held connection, which must stay open
			// during mapping.
			if (item.hasDetails()) {
				SignatureDao.loadDetails(this.connection, item);
			}
			return item;
		} catch (SQLException e) {
			throw e;
		}
	}

	final Connection connection;
	final String key;
}
