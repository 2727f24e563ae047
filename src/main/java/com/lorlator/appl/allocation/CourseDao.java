/*
 * Reads session schedules from course_sessions and class meetings from course_session_classes on a
 * connection the caller supplies and this class never closes. Rows become CourseEntry or Course
 * objects, and any SQLException is rethrown as IllegalStateException.
 */
package com.lorlator.appl.allocation;

import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/**
 * Reads the scheduled entries of sessions (course_sessions start and end dates).
 */
public class CourseDao {

	private final Connection connection;

	public CourseDao(Connection connection) {
		this.connection = connection;
	}

	/** The entries of the given sessions, by session id, in order of start. */
	public Multimap<String, CourseEntry> loadEntries(List<String> sessionIds) {
		// LinkedListMultimap keeps insertion order across all keys, so iterating the entries
		// follows the query's start-date order.
		Multimap<String, CourseEntry> entries = LinkedListMultimap.create();
		// An empty list returns before any SQL is built, because "IN ()" would be invalid SQL.
		if (sessionIds.isEmpty()) {
			return entries;
		}
		// There is one placeholder per id, so three ids give "IN (?, ?, ?)". A repeated id still
		// matches its row only once.
		String sql = "SELECT session_id, start_date, end_date FROM course_sessions WHERE session_id IN ("
				+ String.join(", ", Collections.nCopies(sessionIds.size(), "?")) + ") ORDER BY start_date, session_id";
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < sessionIds.size(); i++) {
				// JDBC parameters are 1-based, so the id at list index i is bound to parameter i +
				// 1.
				statement.setString(i + 1, sessionIds.get(i));
			}
			try (ResultSet rows = statement.executeQuery()) {
				while (rows.next()) {
					entries.put(rows.getString(1), new CourseEntry(rows.getString(1), rows.getTimestamp(2), rows.getTimestamp(3)));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException("The session entries can't be read: " + e.getMessage(), e);
		}
		return entries;
	}

	/** The courses (class meetings) of the session, table course_session_classes, by start date: their dates and location. */
	public List<Course> findBySession(String sessionId) {
		List<Course> courses = new java.util.ArrayList<Course>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT course_id, start_date, end_date, location FROM course_session_classes "
				+ "WHERE session_id = ? ORDER BY start_date")) {
			ps.setString(1, sessionId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Course course = new Course();
					course.setId(rs.getString(1));
					course.setStartDate(rs.getTimestamp(2));
					course.setEndDate(rs.getTimestamp(3));
					// The location column is stored as the facility id. The title, key and
					// facility names stay null.
					course.setFacilityId(rs.getString(4));
					courses.add(course);
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return courses;
	}
}
