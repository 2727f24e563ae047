package com.lorlator.external.export;

import com.lorlator.db.params.QueryRunner;
import com.lorlator.util.cell.TableData;
import com.lorlator.util.cell.TableSource;

import java.sql.Connection;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The organization groups of a database schema, one row a group with the code of its parent,
 * under a header row of the column names.
 */
final class GroupTable implements TableSource {

	private static final List<String> COLUMNS = Arrays.asList("code", "name", "parent_code", "description");

	private final String schema;

	GroupTable(final String schema) {
		this.schema = schema;
	}

	@Override
	public TableData getTable(final Map<String, String[]> params, final Connection connection) {
		// The left join keeps the top-level groups, whose parent code comes out null; rows are
		// ordered by path.
		final String sql = "SELECT o.code, o.name, p.code, o.description FROM " + schema + ".organizations o LEFT JOIN "
				+ schema + ".organizations p ON p.org_id = o.parent_id ORDER BY o.path";
		final List<List<String>> rows = QueryRunner.queryList("GroupTable.groups", connection, sql,
				rs -> Arrays.asList(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4)));
		return new TableData(COLUMNS, rows);
	}

	@Override
	public String descriptionKey() {
		return "";
	}
}
