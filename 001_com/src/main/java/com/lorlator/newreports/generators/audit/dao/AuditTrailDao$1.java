/*
 * Runs a query only to read its result-set metadata. Each column name is appended in order to the
 * list passed to the constructor, and the method returns null.
 */
package com.lorlator.newreports.generators.audit.dao;

import com.lorlator.jdbc.support.PreparedStatementHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

class AuditTrailDao$1
		implements PreparedStatementHandler<Object> {
	final List columnNames;
	final AuditTrailDao dao;

	AuditTrailDao$1(final AuditTrailDao dao, final List columnNames) {
		this.dao = dao;
		this.columnNames = columnNames;
	}

	@Override
	public Object doInPreparedStatement(final PreparedStatement ps)
			throws SQLException {
		final ResultSet resultSet =
				ps.executeQuery();
		final boolean continueLoop =
				AuditTrailDao.shouldContinue();
		Throwable primaryError = null;
		try {
			final int columnCount = resultSet.getMetaData().getColumnCount();
			int i = 1;
			// Columns are numbered from 1. The loop repeats only if shouldContinue returned true
			// before it began; otherwise at most the first column is recorded.
			do {
				if (i > columnCount)
					break;
				columnNames.add(resultSet.getMetaData().getColumnName(i));
				i++;
			} while (continueLoop);
		} catch (final Throwable error) {
			primaryError = error;
			throw error;
		} finally {
			// The result set is closed on both paths. A close failure after an earlier error is
			// attached to that error as suppressed rather than replacing it.
			if (resultSet != null)
				if (primaryError != null)
					try {
						resultSet.close();
					} catch (final Throwable closeError) {
						primaryError.addSuppressed(closeError);
					}
				else
					resultSet.close();
		}
		return null;
	}
}
