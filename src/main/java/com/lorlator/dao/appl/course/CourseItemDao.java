package com.lorlator.dao.appl.course;

import java.sql.Connection;
import com.lorlator.appl.course.MeetingSchedule;
import com.lorlator.appl.course.ModuleOrdering;
import com.lorlator.appl.enrollment2.ChargeItem;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the items (modules) of the courses that content packages are imported as.
 */
public class CourseItemDao {

	private final Connection connection;

	public CourseItemDao(Connection connection) {
		this.connection = connection;
	}

	public Connection getConnection() {
		return connection;
	}

	/** Fills in each course tree item, listed under its code, the description of the catalog course of that code (table courses). */
	public void update(final com.google.common.collect.Multimap<String, com.lorlator.appl.course.Course> itemsByCode) {
		// One statement is prepared once and rebound for each code. A code with no row in courses
		// leaves its items' descriptions as they were.
		try (java.sql.PreparedStatement ps = connection.prepareStatement("SELECT description FROM courses WHERE code = ?")) {
			// asMap groups the items by code, so each distinct code costs one query. For example,
			// three items under one code cost a single lookup.
			for (final java.util.Map.Entry<String, java.util.Collection<com.lorlator.appl.course.Course>> entry : itemsByCode.asMap().entrySet()) {
				ps.setString(1, entry.getKey());
				try (java.sql.ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						for (final com.lorlator.appl.course.Course item : entry.getValue()) {
							item.setDescription(rs.getString(1));
						}
					}
				}
			}
		} catch (java.sql.SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * findModules reads these columns by position: 1 course id, 2 session id, 3 sequence, 4 offset
	 * days, 5 fixed date, 6 ordering, 7 due date, 8 due days.
	 */
	private static final String MODULE_COLUMNS = "course_id, session_id, sequence, offset_days, fixed_date, module_order, due_date, due_days";

	/** The module of the course (and session) in the program's session; null where the program has no such module. */
	public static ChargeItem findModule(Connection connection, String courseId, String sessionId, String programCourseId, String programSessionId) {
		for (ChargeItem item : findModules(connection, programCourseId, programSessionId)) {
			// A null session on either side matches any session. The first match in sequence order
			// is returned.
			if (item.getCourseId().equals(courseId) && (sessionId == null || item.getSessionId() == null || sessionId.equals(item.getSessionId()))) {
				return item;
			}
		}
		return null;
	}

	/** The modules of the program's session, in their sequence (table program_modules). */
	public static List<ChargeItem> findModules(Connection connection, String programCourseId, String programSessionId) {
		List<ChargeItem> modules = new ArrayList<ChargeItem>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT " + MODULE_COLUMNS
				+ " FROM program_modules WHERE program_id = ? AND program_session_id = ? ORDER BY sequence")) {
			ps.setString(1, programCourseId);
			ps.setString(2, programSessionId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// getInt reads SQL NULL as 0, so a missing offset or due-days count becomes 0.
					MeetingSchedule schedule = new MeetingSchedule(rs.getInt(4), rs.getTimestamp(5), null);
					// ModuleOrdering.valueOf throws IllegalArgumentException on a stored name that
					// is not one of its constants. A null column leaves the ordering unset here.
					if (rs.getString(6) != null) {
						schedule.setOrdering(ModuleOrdering.valueOf(rs.getString(6)));
					}
					modules.add(new ChargeItem(rs.getString(1), rs.getString(2), rs.getInt(3), schedule, rs.getTimestamp(7), rs.getInt(8)));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return modules;
	}
}
