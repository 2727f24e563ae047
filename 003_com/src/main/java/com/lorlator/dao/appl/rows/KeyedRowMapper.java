/*
 * Maps a row to a SignatureRecord keyed by a column read from that same row and filled from the
 * row, loading no details and needing no connection.
 */
package com.lorlator.dao.appl.rows;

import com.lorlator.appl.certification.SignatureRecord;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

final class KeyedRowMapper implements RowMapper<SignatureRecord> {

	@Override
	public final SignatureRecord mapRow(final ResultSet rs) throws SQLException {
		SignatureRecord grant = new SignatureRecord(rs.getString(columnKey));
		SignatureDao.populate(rs, grant);
		return grant;
	}

	private static final String columnKey = "".intern();
}
