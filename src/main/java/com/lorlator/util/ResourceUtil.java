package com.lorlator.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import com.lorlator.error.AppException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helpers for JDBC resources: closing them quietly, ending transactions, and
 * escaping values put into SQL text.
 */
public final class ResourceUtil
{
	private static final Logger LOG = LoggerFactory.getLogger(ResourceUtil.class);

	private ResourceUtil()
	{
	}

	/** The value made safe inside a quoted SQL string: its backslashes and quotes doubled. */
	public static String escapeSql(String value)
	{
		return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
	}

	public static String escape(String value)
	{
		return escapeSql(value);
	}

	/** The value made safe inside a quoted LIKE pattern: quotes doubled, wildcards and the escape character escaped with '\'. */
	public static String escapeLike(String value)
	{
		if (value == null)
			return null;
		return value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_").replace("'", "''");
	}

	public static String escapeLikePattern(String value)
	{
		return escapeLike(value);
	}

	/** A LIKE parameter that matches the value anywhere in the text, its own wildcards taken literally. */
	public static String toLikePattern(String value)
	{
		return "%" + (value == null ? "" : value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_")) + "%";
	}

	/** A search parameter: the trimmed, upper-cased value as a LIKE pattern. */
	public static String toSearchParam(String value)
	{
		return toLikePattern(value == null ? "" : value.trim().toUpperCase());
	}

	/** Appends n placeholders ("?") parted by the separator. */
	public static void appendPlaceholders(StringBuilder sql, String separator, int n)
	{
		for (int i = 0; i < n; i++) {
			if (i > 0)
				sql.append(separator);
			sql.append('?');
		}
	}

	/** Runs an update with the given values as its parameters; the count of rows changed. */
	public static int executeUpdate(Connection connection, String sql, String... values)
	{
		PreparedStatement statement = null;
		try {
			statement = connection.prepareStatement(sql);
			for (int i = 0; i < values.length; i++)
				statement.setString(i + 1, values[i]);
			return statement.executeUpdate();
		} catch (SQLException e) {
			AppException error = new AppException(e.getMessage());
			error.initCause(e);
			throw error;
		} finally {
			close(statement);
		}
	}

	public static void commit(Connection connection)
	{
		try {
			if (connection != null && !connection.getAutoCommit())
				connection.commit();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Undoes the open transaction of the connection, quietly. */
	public static void reset(Connection connection)
	{
		try {
			if (connection != null && !connection.getAutoCommit())
				connection.rollback();
		} catch (SQLException e) {
			LOG.warn("rollback failed", e);
		}
	}

	public static void close(ResultSet resultSet)
	{
		if (resultSet == null)
			return;
		try {
			resultSet.close();
		} catch (SQLException e) {
			LOG.warn("closing a result set failed", e);
		}
	}

	public static void close(Statement statement)
	{
		if (statement == null)
			return;
		try {
			statement.close();
		} catch (SQLException e) {
			LOG.warn("closing a statement failed", e);
		}
	}

	public static void close(Connection connection)
	{
		if (connection == null)
			return;
		try {
			connection.close();
		} catch (SQLException e) {
			LOG.warn("closing a connection failed", e);
		}
	}

	public static void closeQuietly(Statement statement)
	{
		close(statement);
	}

	public static void closeStatement(Statement statement)
	{
		close(statement);
	}

	public static void closeResultSet(ResultSet resultSet)
	{
		close(resultSet);
	}
}
