/*
 * Turns one result-set row into a ColumnDef by reading nine columns by position. In the
 * constructor call, the fixed key goes ahead of the row's column id.
 */
package com.lorlator.dao.appl.rowmapping;

import com.lorlator.appl.layout.page.ColumnDef;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

class LeadingKeyRowMapper implements RowMapper<ColumnDef> {

	final String key;

	final MapperContext loader;

	LeadingKeyRowMapper(MapperContext loader, String key) {
		this.loader = loader;
		this.key = key;
	}

	@Override
	public ColumnDef mapRow(ResultSet rs) throws SQLException {
		// Columns are read by index 1 to 9, so the query's select list must keep this order;
		// getInt returns 0 for an SQL NULL.
		String colId = rs.getString(1);
		int colSeq = rs.getInt(2);
		String colHeader = rs.getString(3);
		int rowPerPage = rs.getInt(4);
		int readerPerPage = rs.getInt(5);
		int drPerPage = rs.getInt(6);
		int bottomRight = rs.getInt(7);
		int bottomLeft = rs.getInt(8);
		int flag = rs.getInt(9);
		// The key goes first and colId second; TrailingKeyRowMapper passes these two the other way
		// round.
		return new ColumnDef(key, colId, colSeq, colHeader, rowPerPage, readerPerPage, drPerPage, bottomRight,
				bottomLeft, flag);
	}

}
