package com.lorlator.hierarchy;

import com.lorlator.graph.SqlParameter;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Locale;

/**
 * The kind of database a connection talks to, read off the driver's product name, and the few
 * statements that differ between them.
 */
public enum DatabaseType
{
	MYSQL, ORACLE, SQL_SERVER;

	private static final String VERSION_COUNT = "SELECT COUNT(*) FROM db_version";

	/**
	 * The type of database behind the connection.
	 */
	public static DatabaseType of(Connection connection)
	{
		try
		{
			// The name is read from the metadata on every call, not cached.
			return forDatabase(connection.getMetaData().getDatabaseProductName());
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static DatabaseType forConnection(Connection connection)
	{
		return of(connection);
	}

	public static DatabaseType detect(Connection connection)
	{
		return of(connection);
	}

	public static DatabaseType fromConnection(Connection connection)
	{
		return of(connection);
	}

	/**
	 * The type of database of the given product name; MySQL (and MariaDB) where it is neither
	 * Oracle nor SQL Server.
	 */
	public static DatabaseType forDatabase(String productName)
	{
		// Lower-cased with Locale.ROOT, so the match does not depend on the server's locale. A
		// null or unknown name gives MYSQL.
		String name = productName == null ? "" : productName.toLowerCase(Locale.ROOT);
		if (name.contains("oracle"))
			return ORACLE;
		// "microsoft" matches names that lack "sql server".
		if (name.contains("microsoft") || name.contains("sql server"))
			return SQL_SERVER;
		return MYSQL;
	}

	/**
	 * The SQL fragment for this database of the two given: the first for Oracle, the second for
	 * the others.
	 */
	public String pick(String oracleForm, String otherForm)
	{
		// SQL Server and MySQL share the second form.
		return this == ORACLE ? oracleForm : otherForm;
	}

	public String combine(String oracleForm, String otherForm)
	{
		return pick(oracleForm, otherForm);
	}

	public String qualifyTable(String oracleForm, String otherForm)
	{
		return pick(oracleForm, otherForm);
	}

	public String getProxy(String oracleForm, String otherForm)
	{
		return pick(oracleForm, otherForm);
	}

	public String getTableExpression(String oracleForm, String otherForm)
	{
		return pick(oracleForm, otherForm);
	}

	/**
	 * The value a false flag column holds, as a parameter; its text is the literal (every supported
	 * database stores flags as 0 and 1).
	 */
	public SqlParameter falseValue()
	{
		// The literal is 0 on every type.
		return SqlParameter.of(0);
	}

	/**
	 * A point in time as a parameter; its text is the quoted literal for statements built inline.
	 */
	public SqlParameter toDateValue(Timestamp timestamp)
	{
		return SqlParameter.of(timestamp);
	}

	/**
	 * Sets a long text parameter as a character stream, the form every driver accepts for
	 * CLOB and TEXT columns alike.
	 */
	public static void setClob(PreparedStatement ps, int index, String text) throws SQLException
	{
		if (text == null)
			ps.setNull(index, Types.CLOB);
		else
			ps.setCharacterStream(index, new StringReader(text), text.length());
	}

	public static void setText(PreparedStatement ps, int index, String text) throws SQLException
	{
		setClob(ps, index, text);
	}

	/**
	 * Whether the database already holds its version record.
	 */
	public static boolean hasVersionRecord(Connection connection) throws SQLException
	{
		try (Statement st = connection.createStatement(); ResultSet rs = st.executeQuery(VERSION_COUNT))
		{
			// No row or a count of zero gives false.
			return rs.next() && rs.getInt(1) > 0;
		}
	}

	/**
	 * The SQL expression of the database's current date and time.
	 */
	public String now()
	{
		switch (this)
		{
			case ORACLE:
				return "SYSDATE";
			case SQL_SERVER:
				return "GETDATE()";
			default:
				// MySQL and any unrecognized product use NOW().
				return "NOW()";
		}
	}

	/**
	 * Runs a statement (a session setting, a lock, a commit point) on the connection; a failure
	 * comes back as an unchecked exception whose cause is the SQLException.
	 */
	public void execute(Connection connection, String sql)
	{
		try (Statement st = connection.createStatement())
		{
			st.execute(sql);
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * Whether the failure is one that running the work again may get past: a deadlock, a lock
	 * wait that timed out or a serialization failure, by this database's error codes.
	 */
	public boolean isRetryable(SQLException exception)
	{
		// Walks the getNextException chain, so a retryable error behind another one is still
		// found.
		for (SQLException e = exception; e != null; e = e.getNextException())
		{
			// SQLState 40001 counts on every database, before the vendor codes.
			if ("40001".equals(e.getSQLState()))
				return true;
			// Error codes are vendor-specific, so each type checks only its own list.
			int code = e.getErrorCode();
			switch (this)
			{
				case ORACLE:
					if (code == 60 || code == 8177)
						return true;
					break;
				case SQL_SERVER:
					if (code == 1205)
						return true;
					break;
				default:
					if (code == 1213 || code == 1205)
						return true;
			}
		}
		return false;
	}

	/**
	 * The function of this database that gives a value, or a default where the value is null.
	 */
	public String getSqlFragment()
	{
		switch (this)
		{
		case ORACLE:
			return "NVL";
		case SQL_SERVER:
			return "ISNULL";
		default:
			return "IFNULL";
		}
	}

	/**
	 * What follows a joined table's name: SQL Server reads the report's tables without locking them.
	 */
	public String getAliasSuffix()
	{
		// NOLOCK reads can see rows not yet committed.
		return this == SQL_SERVER ? " WITH (NOLOCK)" : "";
	}

	/**
	 * A condition joined to the conditions before it by the given connective (" AND ").
	 */
	public String formatCondition(String connective, String condition)
	{
		// No space is added or trimmed; the connective brings its own.
		return connective + condition;
	}

	/**
	 * The SQL expression joining the two expressions into one string.
	 */
	public String concat(String first, String second)
	{
		switch (this) {
		case ORACLE:
			// Parenthesized so the result can be placed inside a larger expression without
			// changing its grouping.
			return "(" + first + " || " + second + ")";
		case SQL_SERVER:
			return "(" + first + " + " + second + ")";
		default:
			return "CONCAT(" + first + ", " + second + ")";
		}
	}

	/**
	 * The SQL expression turning the expression into a string of at most the given length.
	 */
	public String toChar(String expression, int length)
	{
		switch (this) {
		case ORACLE:
			// The Oracle form does not use the length.
			return "TO_CHAR(" + expression + ")";
		case SQL_SERVER:
			return "CAST(" + expression + " AS VARCHAR(" + length + "))";
		default:
			return "CAST(" + expression + " AS CHAR(" + length + "))";
		}
	}
}
