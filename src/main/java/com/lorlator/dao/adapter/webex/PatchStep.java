package com.lorlator.dao.adapter.webex;

import com.google.common.base.Optional;
import com.lorlator.adapters.virtualclassroom.reporting.api.schedule.VendorSession;
import com.lorlator.appl.course.CourseStatus;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Data access to the meetings of the sessions of courses (table webex_sessions): the meeting's
 * key and password on the meeting server, the session's overall status, its host and title.
 */
public class PatchStep {

	private final Connection connection;

	public PatchStep(final Connection connection) {
		this.connection = connection;
	}

	/** The meeting of the session of the course; null where it has none. */
	public VendorSession find(final String courseId, final String sessionId) {
		// Only the first row read is used, even if several match the course and session.
		try (PreparedStatement ps = connection.prepareStatement("SELECT session_key, password, status FROM webex_sessions WHERE course_id = ? AND session_id = ?")) {
			ps.setString(1, courseId);
			ps.setString(2, sessionId);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				// The stored status goes through statusOf, so a value that no course status has
				// gives a null status.
				return new VendorSession(rs.getString(1), rs.getString(2), statusOf(rs.getString(3)));
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Stores the meeting of the session of the course: its key and password, the value of the
	 * session's overall status, its host where one is given, and how many times it was changed.
	 */
	public void insert(final String sessionKey, final String password, final String status, final Optional<String> hostId,
			final int revision, final String courseId, final String sessionId) {
		// The status is stored as given, and the host as null when absent.
		try (PreparedStatement ps = connection.prepareStatement("INSERT INTO webex_sessions (course_id, session_id, session_key, "
				+ "password, status, host_id, revision) VALUES (?, ?, ?, ?, ?, ?, ?)")) {
			ps.setString(1, courseId);
			ps.setString(2, sessionId);
			ps.setString(3, sessionKey);
			ps.setString(4, password);
			ps.setString(5, status);
			// The revision is whatever the caller passes; each update then adds one to it.
			ps.setString(6, hostId.orNull());
			ps.setInt(7, revision);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Stores the key, password and status of the meeting of the session, with the session's title. */
	public void update(final VendorSession session, final String courseId, final String sessionId, final String title) {
		// Each update adds one to revision in SQL, so it counts the changes since the insert. A
		// session with no row changes nothing.
		try (PreparedStatement ps = connection.prepareStatement("UPDATE webex_sessions SET session_key = ?, password = ?, "
				+ "status = ?, title = ?, revision = revision + 1 WHERE course_id = ? AND session_id = ?")) {
			ps.setString(1, session.getSessionKey());
			ps.setString(2, session.getPassword());
			// The status's getValue is stored, the same form statusOf compares when reading back;
			// a null status is stored as null.
			ps.setString(3, session.getStatus() == null ? null : session.getStatus().getValue());
			ps.setString(4, title);
			ps.setString(5, courseId);
			ps.setString(6, sessionId);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The first course status of that value; null for none. */
	private static CourseStatus statusOf(final String value) {
		// The first course status with that value wins. A null value matches none, because
		// equals(null) is false, so it gives null.
		for (final CourseStatus status : CourseStatus.values()) {
			if (status.getValue().equals(value)) {
				return status;
			}
		}
		return null;
	}
}
