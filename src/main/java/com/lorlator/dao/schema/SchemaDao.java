package com.lorlator.dao.schema;

import com.lorlator.A.jdbc.QueryRunner;
import com.lorlator.A.jdbc.StringParameter;

import java.sql.Connection;
import java.util.List;

/**
 * Reads the names of the tables and views of a database schema from the information schema.
 */
public class SchemaDao {

	/**
	 * Sorted by name, so the lists come back in a stable order.
	 */
	private static final String FIND_BY_TYPE =
		"SELECT TABLE_NAME FROM information_schema.TABLES WHERE TABLE_SCHEMA = ? AND TABLE_TYPE = ?"
		+ " ORDER BY TABLE_NAME";

	private final Connection connection;

	public SchemaDao(Connection connection) {
		this.connection = connection;
	}

	/** The names of the base tables of the schema. */
	public List<String> findTableNames(String schemaName) {
		// The information schema uses "BASE TABLE" as the type of plain tables.
		return findByType(schemaName, "BASE TABLE");
	}

	/** The names of the views of the schema. */
	public List<String> findViewNames(String schemaName) {
		return findByType(schemaName, "VIEW");
	}

	/**
	 * The schema and the type bind in the order of their placeholders.
	 */
	private List<String> findByType(String schemaName, String tableType) {
		return QueryRunner.queryList("SchemaDao.findByType", connection, FIND_BY_TYPE,
			rs -> rs.getString(1),
			new StringParameter(schemaName), new StringParameter(tableType));
	}
}
