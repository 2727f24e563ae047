package com.lorlator.dao.appl.course;

import com.google.common.collect.Multimap;
import com.lorlator.appl.course.Course;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/** Fills in the linked (container) items of a course tree the course that holds them (table courses, parent_id). */
public class CourseLinkDao {

	private final Connection connection;

	public CourseLinkDao(final Connection connection) {
		this.connection = connection;
	}

	/** Sets on each item, listed under its code, the code of the course its catalog course is held by. */
	public void update(final Multimap<String, Course> itemsByCode) {
		// The inner join drops courses with no parent. Items whose catalog course is top-level, or
		// whose code has no row, keep their parent key unchanged.
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT p.code FROM courses c JOIN courses p ON p.course_id = c.parent_id WHERE c.code = ?")) {
			for (final Map.Entry<String, java.util.Collection<Course>> entry : itemsByCode.asMap().entrySet()) {
				ps.setString(1, entry.getKey());
				try (ResultSet rs = ps.executeQuery()) {
					// If several catalog rows share the code, only the first row returned is used.
					if (rs.next()) {
						for (final Course item : entry.getValue()) {
							item.setParentKey(rs.getString(1));
						}
					}
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sets on each linked entry, listed under its course id, the code of the course its course is held by as its main key. */
	public void populate(final Multimap<String, com.lorlator.appl.course.Course2> entries) {
		// This is the same lookup keyed on course_id. Entries whose course has no parent keep
		// their main key unchanged.
		try (PreparedStatement ps = connection.prepareStatement("SELECT p.code FROM courses c JOIN courses p ON p.course_id = c.parent_id WHERE c.course_id = ?")) {
			for (final java.util.Map.Entry<String, java.util.Collection<com.lorlator.appl.course.Course2>> entry : entries.asMap().entrySet()) {
				ps.setString(1, entry.getKey());
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						for (final com.lorlator.appl.course.Course2 item : entry.getValue()) {
							item.setMainKey(rs.getString(1));
						}
					}
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
