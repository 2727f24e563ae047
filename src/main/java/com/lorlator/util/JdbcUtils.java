package com.lorlator.util;

import com.lorlator.core.DataException;
import com.lorlator.dao.Placeholders;
import com.lorlator.db.CheckedTask;
import com.lorlator.graph.ConnectionCallback;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Helpers for plain JDBC code: quoting text put into SQL, closing quietly, transactions.
 */
public final class JdbcUtils {

	private JdbcUtils() {
	}

	/**
	 * The text made safe inside a quoted SQL literal: each backslash and each single quote doubled.
	 */
	public static String escape(String text) {
		return text == null ? null : text.replace("\\", "\\\\").replace("'", "''");
	}

	public static String escapeSql(String text) {
		return escape(text);
	}

	/**
	 * The text made safe inside a quoted LIKE pattern: quotes doubled and the wildcards % and _
	 * (and the escape character \) taken literally.
	 */
	public static String escapeLike(String text) {
		if (text == null) {
			return null;
		}
		return text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_").replace("'", "''");
	}

	/**
	 * A LIKE pattern (bound as a parameter) matching values that contain the text.
	 */
	public static String toLikePattern(String text) {
		String value = text == null ? "" : text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
		return "%" + value + "%";
	}

	/**
	 * Appends "column IN (?,...)" for count values.
	 */
	public static void appendInClause(StringBuilder sql, String column, int count) {
		sql.append(Placeholders.inClause(column, count));
	}

	/**
	 * The labels of the result's columns, in order.
	 */
	public static List<String> getColumnNames(ResultSet rs) throws SQLException {
		ResultSetMetaData meta = rs.getMetaData();
		List<String> names = new ArrayList<>(meta.getColumnCount());
		for (int i = 1; i <= meta.getColumnCount(); i++) {
			names.add(meta.getColumnLabel(i));
		}
		return names;
	}

	/**
	 * Runs one statement with the int values bound to its parameters, in order.
	 *
	 * @return the number of rows changed
	 * @throws DataException when the statement fails
	 */
	public static int execute(Connection conn, String sql, int... params) throws DataException {
		try (PreparedStatement statement = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				statement.setInt(i + 1, params[i]);
			}
			return statement.executeUpdate();
		} catch (SQLException e) {
			throw new DataException(e.getMessage());
		}
	}

	/**
	 * Sets the connection's transaction isolation (one of the Connection.TRANSACTION_ levels).
	 */
	public static void setIsolationLevel(Connection conn, int level) throws SQLException {
		conn.setTransactionIsolation(level);
	}

	/**
	 * Runs the work in one transaction: committed when it ends normally, rolled back when it
	 * fails. The connection's auto-commit setting is put back afterwards.
	 */
	public static <T> T inTransaction(Connection conn, ConnectionCallback<T> work) throws ExecutionException {
		boolean autoCommit = true;
		try {
			autoCommit = conn.getAutoCommit();
			conn.setAutoCommit(false);
			T result = work.perform(conn);
			conn.commit();
			return result;
		} catch (Exception e) {
			try {
				conn.rollback();
			} catch (SQLException rollbackFailure) {
				e.addSuppressed(rollbackFailure);
			}
			throw new ExecutionException(e);
		} finally {
			try {
				conn.setAutoCommit(autoCommit);
			} catch (SQLException e) {
				// the connection is unusable anyway; its next user sees the failure
			}
		}
	}

	/**
	 * Runs the task in one transaction, as {@link #inTransaction(Connection, ConnectionCallback)}.
	 */
	public static <T> T withTransaction(Connection conn, CheckedTask<T> task) throws ExecutionException {
		return inTransaction(conn, task::perform);
	}

	/**
	 * Commits the connection's transaction; a failure is thrown on unchecked.
	 */
	public static void commit(Connection conn) {
		try {
			conn.commit();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Commits, ignoring a null connection and failures.
	 */
	public static void commitQuietly(Connection conn) {
		if (conn != null) {
			try {
				conn.commit();
			} catch (SQLException e) {
				// the work is lost; nothing more to do with it here
			}
		}
	}

	/**
	 * Rolls back, ignoring a null connection and failures.
	 */
	public static void rollbackQuietly(Connection conn) {
		if (conn != null) {
			try {
				conn.rollback();
			} catch (SQLException e) {
				// nothing more to do with it
			}
		}
	}

	/**
	 * The text as a quoted SQL literal, its quotes doubled; NULL for null.
	 */
	public static String toSqlLiteral(String text) {
		return text == null ? "NULL" : "'" + escape(text) + "'";
	}

	/**
	 * Gives the connection back (to its pool), ignoring failures.
	 */
	public static void release(Connection conn) {
		close(conn);
	}

	/**
	 * Closes the result set, statement or connection, ignoring null and failures.
	 */
	public static void close(AutoCloseable resource) {
		if (resource != null) {
			try {
				resource.close();
			} catch (Exception e) {
				// nothing more to do with it
			}
		}
	}

	public static void closeQuietly(AutoCloseable resource) {
		close(resource);
	}

	public static void closeResultSet(ResultSet rs) {
		close(rs);
	}

	public static void closeStatement(Statement statement) {
		close(statement);
	}
}
