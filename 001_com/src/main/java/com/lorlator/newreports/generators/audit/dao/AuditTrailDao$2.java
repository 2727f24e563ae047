/*
 * Copies the current row's columns, read as strings in column order, into a new AuditRecord.
 */
package com.lorlator.newreports.generators.audit.dao;

import com.lorlator.db.RowMapper;
import com.lorlator.newreports.generators.AuditRecord;

import java.sql.ResultSet;
import java.sql.SQLException;

class AuditTrailDao$2
		implements RowMapper<AuditRecord> {
	final AuditTrailDao dao;

	AuditTrailDao$2(final AuditTrailDao dao) {
		this.dao = dao;
	}

	@Override
	public AuditRecord mapRow(final ResultSet resultSet)
			throws SQLException {
		final AuditRecord auditRecord = new AuditRecord();
		final boolean stopEarly = AuditTrailDao.shouldStop();
		final int columnCount = resultSet.getMetaData().getColumnCount();
		int i = 1;
		while (i <= columnCount) {
			auditRecord.addValue(resultSet.getString(i));
			i++;
			// When shouldStop returned true before the loop, only the first column is copied.
			if (stopEarly)
				break;
		}

		return auditRecord;
	}
}
