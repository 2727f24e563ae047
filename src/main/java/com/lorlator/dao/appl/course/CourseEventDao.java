package com.lorlator.dao.appl.course;

import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.allocation.PromptMode;
import com.lorlator.core.UserSession;
import com.lorlator.tx.calendar.CourseEvent;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the course sessions (events) of the calendar that overlap a period.
 */
public final class CourseEventDao {

	private CourseEventDao() {
	}

	/**
	 * The sessions that overlap the period from {@code from} (inclusive) to {@code to} (exclusive).
	 * Empty or null texts match all: the keyword is looked for in the title, the catalog, learning id
	 * and location must equal. Cancelled, closed and completed sessions come only when asked for;
	 * {@code assignedOnly} keeps the sessions of the courses assigned to the session's user; with
	 * {@code perCatalog} a session comes once for each catalog that holds its course (else without a
	 * catalog); {@code sortByStart} orders them by start, else by code.
	 */
	public static List<CourseEvent> findEvents(Connection connection, String keyword, String catalogId, String learningId,
			boolean includeCancelled, boolean includeClosed, boolean includeCompleted, UserSession session,
			Timestamp from, Timestamp to, boolean sortByStart, String location, boolean assignedOnly, boolean perCatalog)
			throws SQLException {
		// A session overlaps when it starts before to and ends at or after from. One ending
		// exactly at from matches; one starting at to does not.
		StringBuilder sql = new StringBuilder("SELECT s.session_id, s.learning_id, s.name, s.start_date, s.end_date, "
				+ "s.enroll_start_date, s.enroll_end_date, s.seats_limit, s.registered_users, s.learning_type, s.location, "
				+ (perCatalog ? "l.catalog_id" : "NULL") + " FROM course_sessions s"
				+ (perCatalog ? " JOIN catalog_link l ON l.course_id = s.course_id" : "")
				+ " WHERE s.start_date < ? AND s.end_date >= ?");
		List<Object> params = new ArrayList<Object>();
		// Parameters are collected in the order their placeholders are appended; to goes first
		// because start_date < ? precedes end_date >= ?.
		params.add(to);
		params.add(from);
		if (keyword != null && !keyword.isEmpty()) {
			sql.append(" AND s.name LIKE ?");
			// The keyword matches anywhere in the name; a % or _ in it also acts as a LIKE
			// wildcard.
			params.add("%" + keyword + "%");
		}
		// The catalog filter needs the catalog_link join, so without perCatalog the catalog id is
		// ignored.
		if (perCatalog && catalogId != null && !catalogId.isEmpty()) {
			sql.append(" AND l.catalog_id = ?");
			params.add(catalogId);
		}
		if (learningId != null && !learningId.isEmpty()) {
			sql.append(" AND s.learning_id = ?");
			params.add(learningId);
		}
		if (location != null && !location.isEmpty()) {
			sql.append(" AND s.location = ?");
			params.add(location);
		}
		excludeStatus(sql, params, includeCancelled, PromptMode.CANCELLED);
		excludeStatus(sql, params, includeClosed, PromptMode.CLOSED);
		excludeStatus(sql, params, includeCompleted, PromptMode.COMPLETED);
		if (assignedOnly) {
			sql.append(" AND s.course_id IN (SELECT course_id FROM course_users WHERE user_id = ?)");
			// session must be non-null when assignedOnly is set.
			params.add(session.getUserId());
		}
		// session_id breaks ties, so the order is fixed for equal starts or codes.
		sql.append(sortByStart ? " ORDER BY s.start_date, s.session_id" : " ORDER BY s.code, s.session_id");
		List<CourseEvent> events = new ArrayList<CourseEvent>();
		try (PreparedStatement statement = connection.prepareStatement(sql.toString())) {
			for (int i = 0; i < params.size(); i++) {
				statement.setObject(i + 1, params.get(i));
			}
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					CourseEvent event = new CourseEvent();
					event.courseEventId = rs.getString(1);
					event.learningId = rs.getString(2);
					event.title = rs.getString(3);
					event.startDate = rs.getTimestamp(4);
					event.endDate = rs.getTimestamp(5);
					event.enrollStartDate = rs.getTimestamp(6);
					event.enrollEndDate = rs.getTimestamp(7);
					// A NULL seat limit or user count reads as 0.
					event.seatsLimit = rs.getInt(8);
					event.registeredUserCount = rs.getInt(9);
					event.learningType = rs.getString(10) == null ? null : Module.fromLabel(rs.getString(10));
					event.location = rs.getString(11);
					event.catalogId = rs.getString(12);
					events.add(event);
				}
			}
		}
		return events;
	}

	private static void excludeStatus(StringBuilder sql, List<Object> params, boolean include, PromptMode status) {
		if (!include) {
			// Each excluded status adds one placeholder together with its code.
			sql.append(" AND s.status <> ?");
			params.add(status.getCode());
		}
	}
}
