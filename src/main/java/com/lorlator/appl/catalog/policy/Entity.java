/*
 * Copies one section row into a Section through its static store methods: seventeen columns, read
 * in a fixed order from course id through adviser id. processRow fills the section given at
 * construction starting at column 1, while fill is shared with the readers whose rows start with
 * the section id, and those readers begin at column 2.
 */
package com.lorlator.appl.catalog.policy;

import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Fills a section from its row: the columns Section.sqlSave writes after the section id, in
 * that order.
 */
class Entity implements RowProcessor {

	private final Section section;

	Entity(Section section) {
		this.section = section;
	}

	@Override
	public void processRow(ResultSet rs) throws SQLException {
		// Starts at column 1 because this row has no section id ahead of the section columns.
		fill(section, rs, 1);
	}

	/** Fills the section from the row's columns, starting at the given one. */
	static Section fill(Section section, ResultSet rs, int first) throws SQLException {
		// i moves past each column as it is read, so the store calls must follow the query's
		// column order. With first = 2 the adviser id is read from column 18.
		int i = first;
		Section.storeCourseId(section, rs.getString(i++));
		Section.storeLocation(section, rs.getString(i++));
		Section.storeRoom(section, rs.getString(i++));
		Section.storeEnrollmentLimit(section, rs.getInt(i++));
		Section.storeInstructorId(section, rs.getString(i++));
		Section.storeStatus(section, rs.getInt(i++));
		Section.storeNotes(section, rs.getString(i++));
		Section.storeSectionNumber(section, rs.getInt(i++));
		Section.storeBuildingId(section, rs.getString(i++));
		Section.storeActive(section, ResultSetReader.getBoolean(rs, i++));
		Section.storeTeacherId(section, rs.getString(i++));
		Section.storeUserId(section, rs.getString(i++));
		Section.storeDisplayMode(section, rs.getInt(i++));
		Section.storeOpen(section, ResultSetReader.getBoolean(rs, i++));
		Section.storeLocked(section, ResultSetReader.getBoolean(rs, i++));
		Section.storeHidden(section, ResultSetReader.getBoolean(rs, i++));
		Section.storeAdviserId(section, rs.getString(i++));
		return section;
	}
}
