/*
 * Row processor with the same behavior as ListRowCallback: each row is mapped and appended to the
 * caller's list, keeping result-set order.
 */
package com.lorlator.database;

import com.lorlator.db.RowMapper;
import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

final class ListRowCallbackAlt implements RowProcessor
{
	final List		rows;
	final RowMapper	mapper;
	
	ListRowCallbackAlt(List rows, RowMapper mapper)
	{
		this.rows = rows;
		this.mapper = mapper;
	}
	
	@Override
	public final void processRow(ResultSet rs) throws SQLException
	{
		// The list is owned by the caller; this class only appends to it.
		rows.add(mapper.mapRow(rs));
	}
}
