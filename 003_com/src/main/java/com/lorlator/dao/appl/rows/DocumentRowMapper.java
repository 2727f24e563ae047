/*
 * Maps a row to a SignatureRecord tagged with the key fixed at construction and fills its fields
 * from the row.
 */
package com.lorlator.dao.appl.rows;

import com.lorlator.appl.certification.SignatureRecord;
import com.lorlator.db.RowMapper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

final class DocumentRowMapper implements RowMapper<SignatureRecord> {
	DocumentRowMapper(String colName, Connection con) {
		this.key = colName;
		this.connection = con;
	}

	@Override
	public SignatureRecord mapRow(ResultSet rs) throws SQLException {
		try {
			SignatureRecord doc = new SignatureRecord(this.key);
			SignatureDao.populate(rs, doc);
			// Details are loaded row by row with the held connection, so that connection must
			// still be open while rows are mapped.
			if (doc.hasDetails()) {
				SignatureDao.loadDetails(this.connection, doc);
			}
			return doc;
		} catch (SQLException e) {
			throw e;
		}
	}

	final Connection connection;
	final String key;
}
