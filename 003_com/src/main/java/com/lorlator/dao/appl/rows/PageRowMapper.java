/*
 * Maps a row to a SignatureRecord tagged with a fixed key and fills it from the row.
 */
package com.lorlator.dao.appl.rows;

import com.lorlator.appl.certification.SignatureRecord;
import com.lorlator.db.RowMapper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

final class PageRowMapper implements RowMapper<SignatureRecord> {
	PageRowMapper(String colName, Connection con) {
		this.key = colName;
		this.connection = con;
	}

	@Override
	public SignatureRecord mapRow(ResultSet rs) throws SQLException {
		try {
			SignatureRecord page = new SignatureRecord(this.key);
			SignatureDao.populate(rs, page);
			// Only records reporting details trigger a second query on the held connection, which
			// must remain open while rows are read.
			if (page.hasDetails()) {
				SignatureDao.loadDetails(this.connection, page);
			}
			return page;
		} catch (SQLException e) {
			throw e; 
		}
	}

	final Connection connection;
	final String key;
}
