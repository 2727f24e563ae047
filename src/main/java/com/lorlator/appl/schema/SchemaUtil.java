package com.lorlator.appl.schema;

import com.lorlator.error.AppException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the shape of a table from the database's own metadata.
 */
public final class SchemaUtil
{
	private SchemaUtil()
	{
	}

	/** The column names of the table, in their order in the table. */
	public static List<String> getColumns(Connection conn, String tableName)
	{
		try
		{
			DatabaseMetaData meta = conn.getMetaData();
			// A null schema does not narrow the search. The table name is a pattern, so _ and % in
			// it match any character, and every matching table adds its columns.
			try (ResultSet rs = meta.getColumns(conn.getCatalog(), null, tableName, null))
			{
				List<String> columns = new ArrayList<String>();
				while (rs.next())
					columns.add(rs.getString("COLUMN_NAME"));
				return columns;
			}
		}
		catch (SQLException e)
		{
			// Metadata failures come out as AppException with the SQLException as cause.
			throw failure(e);
		}
	}

	/** The columns of the table's primary key, in key order. */
	public static List<String> getPrimaryKeys(Connection conn, String tableName)
	{
		try
		{
			DatabaseMetaData meta = conn.getMetaData();
			try (ResultSet rs = meta.getPrimaryKeys(conn.getCatalog(), null, tableName))
			{
				List<String> names = new ArrayList<String>();
				List<Integer> order = new ArrayList<Integer>();
				while (rs.next())
				{
					// The driver returns key columns ordered by name, not by key sequence. Each
					// one is therefore inserted at its place by KEY_SEQ: B(2) then A(1) gives [A,
					// B].
					int seq = rs.getInt("KEY_SEQ");
					int at = 0;
					while (at < order.size() && order.get(at).intValue() < seq)
						at++;
					order.add(at, Integer.valueOf(seq));
					names.add(at, rs.getString("COLUMN_NAME"));
				}
				return names;
			}
		}
		catch (SQLException e)
		{
			throw failure(e);
		}
	}

	private static AppException failure(SQLException e)
	{
		AppException error = new AppException(e.getMessage());
		error.initCause(e);
		return error;
	}
}
