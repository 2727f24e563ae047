/*
 * Reads the users of a named database schema into table data under a header of the column names,
 * one row per user ordered by login name.
 */
package com.lorlator.external.export;

import com.lorlator.db.params.QueryRunner;
import com.lorlator.util.cell.TableData;
import com.lorlator.util.cell.TableSource;

import java.sql.Connection;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The users of a database schema, one row a user, under a header row of the column names.
 */
final class UserTable implements TableSource {

	private static final List<String> COLUMNS = Arrays.asList("login_name", "first_name", "last_name", "email",
			"employee_id", "status");

	private final String schema;

	UserTable(final String schema) {
		this.schema = schema;
	}

	@Override
	public TableData getTable(final Map<String, String[]> params, final Connection connection) {
		// The SELECT list is built from COLUMNS, so the header and the query keep the same order;
		// the schema name goes into the SQL text as given.
		final String sql = "SELECT " + String.join(", ", COLUMNS) + " FROM " + schema + ".users ORDER BY login_name";
		// The sixth column is read with getInt and turned into text, so a SQL NULL status gives
		// "0".
		final List<List<String>> rows = QueryRunner.queryList("UserTable.users", connection, sql,
				rs -> Arrays.asList(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4),
						rs.getString(5), String.valueOf(rs.getInt(6))));
		return new TableData(COLUMNS, rows);
	}

	@Override
	public String descriptionKey() {
		return "";
	}
}
