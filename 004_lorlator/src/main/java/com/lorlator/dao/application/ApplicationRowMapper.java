/*
 * Turns one row of an application query into an ApplicationRecord. It reads ten columns by fixed
 * position and combines the login and the two name columns into a UserName. The select list
 * feeding it must keep exactly this column order.
 */
package com.lorlator.dao.application;

import com.lorlator.appl.am.ApplicationRecord;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

final class ApplicationRowMapper implements RowMapper<ApplicationRecord> {

	@Override
	public ApplicationRecord mapRow(final ResultSet rs)
			throws SQLException {
		String columnId = ResultSetReader.getString(rs, 1);
		String columnName = ResultSetReader.getString(rs, 2);
		String columnCode = ResultSetReader.getString(rs, 3);
		String columnTitle = ResultSetReader.getString(rs, 4);
		String columnDescription = ResultSetReader.getString(rs, 5);
		String columnRevision = ResultSetReader.getString(rs, 6);
		String columnFirstName = ResultSetReader.getString(rs, 7);
		String columnLastName = ResultSetReader.getString(rs, 8);
		// The issue time is read with plain JDBC instead of ResultSetReader, so an SQL NULL comes
		// back as a null Timestamp.
		Timestamp columnIssued = rs.getTimestamp(9);
		String columnLogin = ResultSetReader.getString(rs, 10);

		// The argument order differs from the column order. The revision from column 6 is passed
		// last, after the issue time, and the login from column 10 comes first in UserName.
		return new ApplicationRecord(columnId, columnName, columnCode,
				columnTitle, columnDescription, new UserName(columnLogin,
						columnFirstName, columnLastName), columnIssued,
				columnRevision);
	}

}
