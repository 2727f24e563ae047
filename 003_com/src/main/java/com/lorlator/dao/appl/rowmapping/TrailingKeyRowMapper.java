/*
 * Maps one result-set row to a ColumnDef from the same nine positional columns that
 * LeadingKeyRowMapper reads. Here the row's column id comes first in the constructor call and the
 * fixed key second.
 */
package com.lorlator.dao.appl.rowmapping;

import com.lorlator.appl.layout.page.ColumnDef;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

class TrailingKeyRowMapper implements RowMapper<ColumnDef> {

	final String key;

	final MapperContext loader;

	TrailingKeyRowMapper(MapperContext loader, String key) {
		this.loader = loader;
		this.key = key;
	}

	@Override
	public ColumnDef mapRow(ResultSet rs) throws SQLException {
		// Index order 1 to 9 must match the query's select list, and NULL integers read as 0.
		String colId = rs.getString(1);
		int colSeq = rs.getInt(2);
		String colHeader = rs.getString(3);
		int rowPerPage = rs.getInt(4);
		int readerPerPage = rs.getInt(5);
		int drPerPage = rs.getInt(6);
		int bottomRight = rs.getInt(7);
		int bottomLeft = rs.getInt(8);
		int flag = rs.getInt(9);
		// Only the first two constructor arguments differ from LeadingKeyRowMapper: here colId
		// comes before key.
		return new ColumnDef(colId, key, colSeq, colHeader, rowPerPage, readerPerPage, drPerPage, bottomRight,
				bottomLeft, flag);
	}

}
