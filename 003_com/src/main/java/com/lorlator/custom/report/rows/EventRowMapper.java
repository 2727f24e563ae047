/*
 * Builds one Event per result-set row by reading twelve columns by position, from the start
 * timestamp through the section, with the comment last.
 */
package com.lorlator.custom.report.rows;

import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

class EventRowMapper implements RowMapper<Event> {
	final EventReport	owner;

	EventRowMapper(final EventReport owner) {
		this.owner = owner;
	}

	@Override
	public Event mapRow(final ResultSet rs) throws SQLException {
		// The column positions must match the order of the query's select list. A shifted column
		// lands in the wrong field or fails type conversion.
		final Event rv = new Event();
		Event.setStartDate(rv, rs.getTimestamp(1));
		Event.setStartLabel(rv, rs.getString(2));
		Event.setEndDate(rv, rs.getTimestamp(3));
		Event.setEndLabel(rv, rs.getString(4));
		Event.setRoom(rv, rs.getString(5));
		Event.setHours(rv, rs.getDouble(6));
		Event.setCredits(rv, rs.getDouble(7));
		Event.setInstructor(rv, rs.getString(8));
		Event.setDepartment(rv, rs.getString(9));
		Event.setTerm(rv, rs.getString(10));
		Event.setSection(rv, rs.getString(11));
		rv.comment = rs.getString(12);
		return rv;
	}
}
