package com.lorlator.custom.rows;

import com.lorlator.db.QueryParam;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.util.cell.TableData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A table whose rows are read from a query a page at a time; a row holds the text of each column.
 */
public abstract class RowReader {

	/**
	 * The rows of the table from the given row on.
	 */
	protected abstract TableData loadRows(Connection connection, int offset, int limit);

	/**
	 * The query of the table in the dialect of the database type.
	 */
	protected abstract String typeParams(DatabaseType type);

	/**
	 * The values of the query for the page of rows asked for.
	 */
	protected abstract QueryParam[] paramsFor(Connection connection, int offset, int limit);

	/**
	 * The column titles of the table.
	 */
	protected abstract List<String> headers();

	/**
	 * The text of each column of the current row of the result.
	 */
	List<String> readRow(ResultSet rs) throws SQLException {
		// JDBC numbers columns from 1, in the query's select order. A SQL NULL stays null in the
		// row, and the list is sized to the column count up front.
		ResultSetMetaData meta = rs.getMetaData();
		List<String> row = new ArrayList<String>(meta.getColumnCount());
		for (int i = 1; i <= meta.getColumnCount(); i++) {
			row.add(rs.getString(i));
		}
		return row;
	}
}
