package com.lorlator.dao.appl.course;

import com.lorlator.appl.CourseItem;
import com.lorlator.appl.enrollment.CourseSession;
import com.lorlator.dao.binding.LearningObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The stored fields of a course's sessions (table course_sessions: the session's code under its
 * course, its title, description, dates, seats and deadline).
 */
public final class CourseSessionDao {

	/**
	 * Parameters 1 to 6 are the values set. Parameters 7 and 8 are the course id and code that
	 * pick the row.
	 */
	private static final String SAVE = "UPDATE course_sessions SET name = ?, description = ?, start_date = ?, end_date = ?,"
			+ " seats_limit = ?, deadline = ? WHERE course_id = ? AND code = ?";

	private CourseSessionDao() {
	}

	/** Stores the session's own fields (its row is written by the item's saveBase). */
	public static void save(final Connection connection, final CourseSession session) {
		// An UPDATE that matches no row changes nothing; no row is inserted here.
		try (PreparedStatement ps = connection.prepareStatement(SAVE)) {
			ps.setString(1, session.getTitle());
			ps.setString(2, session.getDescription());
			ps.setTimestamp(3, session.getStartDate());
			ps.setTimestamp(4, session.getEndDate());
			ps.setInt(5, session.getCapacity());
			ps.setTimestamp(6, session.getDeadline());
			// The session's learning object id is the course id that the row is keyed by.
			ps.setString(7, session.getLearningObjectId());
			ps.setString(8, session.getCode());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Stores the session's fields after an edit of the original. */
	public static void update(final Connection connection, final CourseSession session, final CourseItem original) {
		save(connection, session);
	}

	/** Removes the session of the course. */
	public static void delete(final Connection connection, final String sessionId, final String courseId) {
		// This delete matches on session_id, whereas save matches on code.
		try (PreparedStatement ps = connection.prepareStatement("DELETE FROM course_sessions WHERE session_id = ? AND course_id = ?")) {
			ps.setString(1, sessionId);
			ps.setString(2, courseId);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Marks the session's mandatory requirements as changed, so that its learners' enrollments are
	 * checked again against them.
	 */
	public static void updateMandatoryRequirements(final Connection connection, final String courseId, final String code) {
		try (PreparedStatement ps = connection.prepareStatement(
				"UPDATE course_sessions SET requirements_changed = TRUE WHERE course_id = ? AND code = ?")) {
			ps.setString(1, courseId);
			ps.setString(2, code);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Stores a language bundle of the session (table session_bundles: its title and description in
	 * the bundle's language), replacing the one stored for that language.
	 */
	public static void saveBundle(final Connection connection, final CourseItem session, final LearningObject bundle) {
		// REPLACE INTO deletes a row with the same unique key and inserts a new one. Replacement
		// per language therefore depends on a unique key over session, course and language.
		try (PreparedStatement ps = connection.prepareStatement("REPLACE INTO session_bundles (session_id, course_id, language_tag, title, description)"
				+ " VALUES (?, ?, ?, ?, ?)")) {
			ps.setString(1, session.getId());
			ps.setString(2, session.getCourseId());
			ps.setString(3, bundle.getLocaleTag());
			ps.setString(4, bundle.getTitle());
			ps.setString(5, bundle.getDescription());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Removes the language bundles of the session of the course. */
	public static void deleteBundles(final Connection connection, final String sessionId, final String courseId) {
		try (PreparedStatement ps = connection.prepareStatement("DELETE FROM session_bundles WHERE session_id = ? AND course_id = ?")) {
			ps.setString(1, sessionId);
			ps.setString(2, courseId);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
