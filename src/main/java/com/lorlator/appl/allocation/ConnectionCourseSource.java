package com.lorlator.appl.allocation;

import com.lorlator.appl.transcript.TranscriptEntry;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimap;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.cache.EnrollmentCache;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.util.Range;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Reads course sessions (table course_sessions) on a connection, with the instructors of their
 * course (table course_instructors).
 */
public class ConnectionCourseSource {

	private static final String COLUMNS = "session_id, course_id, code, name, time_zone, status, start_date, end_date, "
			+ "enroll_start_date, enroll_end_date, seats_limit, registered_users, learning_type, location";

	private final Connection connection;

	public ConnectionCourseSource(Connection connection) {
		this.connection = connection;
	}

	/** The session of the course, its module read through the cache; null where there is none. */
	public CourseSession getSession(EnrollmentCache cache, String courseId, String sessionId) {
		// Matching on both ids keeps a session of another course from being returned.
		List<CourseSession> sessions = read("SELECT " + COLUMNS + " FROM course_sessions WHERE course_id = ? AND session_id = ?",
				courseId, sessionId);
		if (sessions.isEmpty()) {
			return null;
		}
		CourseSession session = sessions.get(0);
		// Where the cache has no module, the session's own name stands in as the module title.
		Enrollment module = cache.load(connection, courseId);
		// The module id is set to the course id here, whereas getSessions(Enrollment) uses the
		// module's own id.
		session.setModuleId(courseId);
		session.setModuleTitle(module != null ? module.getTitle() : session.getName());
		return session;
	}

	/** The sessions of the module's course, by code. */
	public List<CourseSession> getSessions(Enrollment module) {
		List<CourseSession> sessions = read("SELECT " + COLUMNS + " FROM course_sessions WHERE course_id = ? ORDER BY code",
				module.getCourseId());
		for (CourseSession session : sessions) {
			session.setModuleId(module.getId());
			session.setModuleTitle(module.getTitle());
		}
		return sessions;
	}

	/** The sessions of the course of that id, by code. */
	public List<CourseSession> getSessions(String courseId) {
		return read("SELECT " + COLUMNS + " FROM course_sessions WHERE course_id = ? ORDER BY code", courseId);
	}

	/**
	 * Deletes the session of the course (table course_sessions), for that user, and drops it from
	 * the module given.
	 */
	public void deleteSession(String userId, String courseId, String sessionId, com.lorlator.persistence.DataAccess access,
			com.lorlator.appl.course.CompositeEnrollment module, com.lorlator.core.ContextManager context) {
		// The row is deleted before the module drops the session, so a failed delete leaves the
		// module unchanged. The user, access and context arguments are not used.
		try (PreparedStatement ps = connection.prepareStatement("DELETE FROM course_sessions WHERE course_id = ? AND session_id = ?")) {
			ps.setString(1, courseId);
			ps.setString(2, sessionId);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		module.removeSession(sessionId);
	}

	private List<CourseSession> read(String sql, String... params) {
		List<CourseSession> sessions = new ArrayList<CourseSession>();
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// Status is read as a prompt mode code, and an unknown code is taken as
					// ACTIVE.
					CourseSession session = new CourseSession(rs.getString("session_id"), rs.getString("course_id"),
							rs.getString("code"), status(rs.getInt("status")), rs.getInt("seats_limit"));
					session.setName(rs.getString("name"));
					if (rs.getString("time_zone") != null) {
						session.setTimeZone(TimeZone.getTimeZone(rs.getString("time_zone")));
					}
					// A date range is set only when both dates are present; otherwise the session
					// has none.
					if (rs.getTimestamp("start_date") != null && rs.getTimestamp("end_date") != null) {
						session.setDateRange(new Range<Timestamp>(rs.getTimestamp("start_date"), rs.getTimestamp("end_date")));
					}
					session.setEnrollmentPeriod(rs.getTimestamp("enroll_start_date"), rs.getTimestamp("enroll_end_date"));
					session.setEnrolledCount(rs.getInt("registered_users"));
					session.setLearningType(rs.getString("learning_type"));
					session.setVenue(rs.getString("location"));
					sessions.add(session);
				}
			}
			// Instructors are read after the result set closes, with one query per session.
			// Sessions of the same course each run the same query.
			for (CourseSession session : sessions) {
				session.setInstructors(instructors(session.getCourseId()));
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return sessions;
	}

	/** The status stored as its state's code (see CourseItem's save). */
	private static EnrollmentStatus status(int code) {
		PromptMode mode = PromptMode.fromCode(code);
		// The mapping goes by constant name, so every PromptMode needs an EnrollmentStatus of the
		// same name, or valueOf throws IllegalArgumentException.
		return mode == null ? EnrollmentStatus.ACTIVE : EnrollmentStatus.valueOf(mode.name());
	}

	private List<UserName> instructors(String courseId) throws SQLException {
		List<UserName> names = new ArrayList<UserName>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT u.user_id, u.first_name, u.last_name FROM course_instructors i "
				+ "JOIN users u ON u.user_id = i.user_id WHERE i.course_id = ? ORDER BY u.last_name, u.first_name")) {
			ps.setString(1, courseId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					names.add(new UserName(rs.getString(1), rs.getString(2), rs.getString(3)));
				}
			}
		}
		return names;
	}

	/** Gives the transcript entries, keyed by session id, their session's times, place and zone. */
	public void loadSessions(Multimap<String, TranscriptEntry> entriesBySession) {
		// One prepared statement is reused for every session id, and its parameter is reset each
		// time round.
		try (PreparedStatement ps = connection.prepareStatement("SELECT " + COLUMNS + " FROM course_sessions WHERE session_id = ?")) {
			for (String sessionId : entriesBySession.keySet()) {
				ps.setString(1, sessionId);
				try (ResultSet rs = ps.executeQuery()) {
					// Entries whose session has no row are left untouched, including their
					// enrolled flag.
					if (rs.next()) {
						for (TranscriptEntry entry : entriesBySession.get(sessionId)) {
							// The entry's record is an enrollment in the session.
							entry.setEnrolled(true);
							entry.setSessionStartTime(rs.getTimestamp("start_date"));
							entry.setSessionEndTime(rs.getTimestamp("end_date"));
							entry.setVenue(rs.getString("location"));
							entry.setTimeZone(rs.getString("time_zone") == null ? null : TimeZone.getTimeZone(rs.getString("time_zone")));
						}
					}
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The sessions of the course of the module with that code (the charge checker's kind of session),
	 * by course id, each with its title and whether its registration charge is paid.
	 */
	public ListMultimap<String, com.lorlator.appl.enrollment.CourseSession> findByCourseCode(String courseCode) {
		ListMultimap<String, com.lorlator.appl.enrollment.CourseSession> sessions = ArrayListMultimap.create();
		try (PreparedStatement ps = connection.prepareStatement("SELECT s.session_id, s.course_id, s.status, s.name, s.paid"
				+ " FROM course_sessions s JOIN learning_module m ON m.course_id = s.course_id WHERE m.code = ? ORDER BY s.code")) {
			ps.setString(1, courseCode);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					com.lorlator.appl.enrollment.CourseSession session = new com.lorlator.appl.enrollment.CourseSession(rs.getString(1),
							rs.getString(2), status(rs.getInt(3)));
					session.setTitle(rs.getString(4));
					session.setPaid(rs.getBoolean(5));
					session.setModuleCode(courseCode);
					// Keyed by course id; within a course the sessions keep code order.
					sessions.put(rs.getString(2), session);
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return sessions;
	}

	/**
	 * The sessions of the course (the catalog's kind of session), by session id in code order, each with
	 * its status, dates and requirements.
	 */
	public Map<String, com.lorlator.appl.enrollment.CourseSession> findByCourse(String courseId) {
		Map<String, com.lorlator.appl.enrollment.CourseSession> sessions = new LinkedHashMap<String, com.lorlator.appl.enrollment.CourseSession>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT session_id, status, name, start_date, end_date FROM course_sessions"
				+ " WHERE course_id = ? ORDER BY code")) {
			ps.setString(1, courseId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					com.lorlator.appl.enrollment.CourseSession session = new com.lorlator.appl.enrollment.CourseSession(rs.getString(1),
							courseId, status(rs.getInt(2)));
					session.setTitle(rs.getString(3));
					session.setStartDate(rs.getTimestamp(4));
					session.setEndDate(rs.getTimestamp(5));
					sessions.put(rs.getString(1), session);
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		// Requirements are read on this same connection after the result set closes, with one call
		// per session.
		for (com.lorlator.appl.enrollment.CourseSession session : sessions.values()) {
			session.loadRequirements(connection);
		}
		return sessions;
	}

	/** The sessions with the given ids; retired ones only when asked for. */
	public List<CourseSession> loadSessions(java.util.Collection<String> sessionIds, boolean includeRetired) {
		List<CourseSession> sessions = new ArrayList<CourseSession>();
		for (String sessionId : sessionIds) {
			// One query runs per id. An id with no row adds nothing, and a repeated id adds its
			// session twice.
			for (CourseSession session : read("SELECT " + COLUMNS + " FROM course_sessions WHERE session_id = ?", sessionId)) {
				// Retired sessions are skipped unless asked for; every other status passes.
				if (includeRetired || session.getStatus() != EnrollmentStatus.RETIRED) {
					sessions.add(session);
				}
			}
		}
		return sessions;
	}

	/** Gives the entries, listed under their session id, the code of that session as their class (table course_sessions). */
	public void populate(final Multimap<String, com.lorlator.appl.course.Course2> entries) {
		try (PreparedStatement ps = connection.prepareStatement("SELECT code FROM course_sessions WHERE session_id = ?")) {
			for (final java.util.Map.Entry<String, java.util.Collection<com.lorlator.appl.course.Course2>> entry : entries.asMap().entrySet()) {
				ps.setString(1, entry.getKey());
				try (ResultSet rs = ps.executeQuery()) {
					// Only the first row is used. Items of a session that has no row keep their
					// classId.
					if (rs.next()) {
						for (final com.lorlator.appl.course.Course2 item : entry.getValue()) {
							item.classId = rs.getString(1);
						}
					}
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
