/*
 * Turns one row of the planning query into a PlanningRecord by reading columns 1 to 20 by position
 * with getString. Column names are not consulted, so the SELECT list must keep this order;
 * inserting or reordering a column shifts each later field.
 */
package com.lorlator.custom.ccs.newreports.planning;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads a user of the planning report from a row of its query, the columns in the order of the
 * record's fields.
 */
final class RowMapper implements com.lorlator.db.RowMapper<PlanningRecord> {

	@Override
	public PlanningRecord mapRow(final ResultSet rs) throws SQLException {
		final PlanningRecord record = new PlanningRecord();
		record.userId = rs.getString(1);
		record.userName = rs.getString(2);
		record.organization = rs.getString(3);
		record.company = rs.getString(4);
		record.manager = rs.getString(5);
		record.firstName = rs.getString(6);
		record.lastName = rs.getString(7);
		record.middleName = rs.getString(8);
		// Dates arrive through getString, in whatever text form the driver gives them.
		record.planningDate = rs.getString(9);
		record.notifyDate = rs.getString(10);
		record.startDate = rs.getString(11);
		record.endDate = rs.getString(12);
		record.attribute1 = rs.getString(13);
		record.attribute2 = rs.getString(14);
		record.attribute3 = rs.getString(15);
		record.attribute4 = rs.getString(16);
		record.attribute5 = rs.getString(17);
		record.attribute6 = rs.getString(18);
		record.attribute7 = rs.getString(19);
		record.attribute8 = rs.getString(20);
		return record;
	}
}
