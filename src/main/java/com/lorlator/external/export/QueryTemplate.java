package com.lorlator.external.export;

import com.lorlator.db.params.QueryRunner;
import com.lorlator.util.cell.TableData;
import com.lorlator.util.cell.TableSource;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

/**
 * The user feed: one row a user, in the column order of the feed, with the configured export code
 * in the second column of every row. The feed has no header row.
 */
final class QueryTemplate implements TableSource {

	/**
	 * The twenty columns in the feed's order; adding or moving one changes the feed's layout.
	 */
	private static final String USERS = "SELECT login_name, first_name, last_name, salutation, phone, mobile_phone,"
			+ " status, created, org1, org2, org3, location, cost_center, manager_name, updated_by, tax_location,"
			+ " employee_id, language_id, date_format, time_zone FROM users ORDER BY login_name";

	private final String code;

	QueryTemplate(final String code) {
		this.code = code;
	}

	static String getCode(final QueryTemplate template) {
		return template.code;
	}

	@Override
	public TableData getTable(final Map<String, String[]> params, final Connection connection) {
		final List<List<String>> rows = QueryRunner.queryList("QueryTemplate.users", connection, USERS,
				new UserRowMapper(this));
		// Null headers: the feed is written without a header row.
		return new TableData(null, rows);
	}

	@Override
	public String descriptionKey() {
		return "";
	}
}
