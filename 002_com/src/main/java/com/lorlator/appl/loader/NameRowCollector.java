/*
 * Appends the first column of each result row to a list owned by the caller. Duplicates are kept,
 * and SQL NULL is added as null.
 */
package com.lorlator.appl.loader;

import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

class NameRowCollector implements RowProcessor
{
	final List names;
	final Loader owner;

	NameRowCollector(Loader owner, List names)
	{
		this.owner = owner;
		this.names = names;
	}

	@Override
	public final void processRow(ResultSet resultSet) throws SQLException
	{
		this.names.add(resultSet.getString(1));
	}
}
