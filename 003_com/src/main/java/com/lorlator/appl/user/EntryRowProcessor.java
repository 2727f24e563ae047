/*
 * Turns each result row into an EmployeeInfo keyed by the login in column 1 and puts it into the
 * map the caller supplied.
 */
package com.lorlator.appl.user;

import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

final class EntryRowProcessor implements RowProcessor {

	final Map entries;

	EntryRowProcessor( final Map entries )
	{
		this.entries =  entries;
		return;
	}

	@Override
	public final void processRow( final ResultSet resultSet ) throws SQLException {

		final String loginName = resultSet.getString( 1 );

		final String employeeBusiness = resultSet.getString( 2 );
		final String employeeJobTitle = resultSet.getString( 3 );
		final String employeeDivision = resultSet.getString( 4 );

		// The constructor takes division, business and job title in that order, which differs from
		// the column order 2, 3, 4; the fourth argument is always null.
		final EmployeeInfo entry =
			new EmployeeInfo( employeeDivision, employeeBusiness, employeeJobTitle, null );

		// A repeated login overwrites the entry from the earlier row.
		entries.put( loginName, entry );
		
		return;
	}
}
