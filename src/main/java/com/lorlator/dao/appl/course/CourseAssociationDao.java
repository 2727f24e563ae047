package com.lorlator.dao.appl.course;

import com.google.common.collect.Multimap;
import com.lorlator.appl.allocation.PromptMode;
import com.lorlator.appl.course.Course;
import com.lorlator.tx.instructor.EnrollmentKey;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

/** The sessions of the courses of a course tree's items (tables courses, course_sessions). */
public class CourseAssociationDao {

	private static final String SESSION = "SELECT s.session_id, s.status FROM course_sessions s JOIN courses c ON c.course_id = s.course_id"
			+ " WHERE c.code = ? AND s.code = ?";

	private final Connection connection;

	public CourseAssociationDao(final Connection connection) {
		this.connection = connection;
	}

	/** Adds to the exclusions the keys of the items, listed under their course code, whose session is retired. */
	public void updateSessions(final Multimap<String, Course> itemsByCourse, final Set<String> exclusions) {
		// One statement is prepared and reused; entries() visits every course-item pair, so one
		// query runs per item.
		try (PreparedStatement ps = connection.prepareStatement(SESSION)) {
			for (final Map.Entry<String, Course> entry : itemsByCourse.entries()) {
				ps.setString(1, entry.getKey());
				ps.setString(2, entry.getValue().getSectionCode());
				try (ResultSet rs = ps.executeQuery()) {
					// Only the first matching session is read, and a NULL status reads as 0; an
					// item without a session is not excluded.
					if (rs.next() && rs.getInt(2) == PromptMode.RETIRED.getCode()) {
						exclusions.add(entry.getValue().getKey());
					}
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sets on each linked item, listed under its course and session codes, the id of that session. */
	public void update(final Multimap<EnrollmentKey, Course> itemsBySession) {
		try (PreparedStatement ps = connection.prepareStatement(SESSION)) {
			// asMap() groups the items under each course and session key, so one query serves all
			// items of that key.
			for (final Map.Entry<EnrollmentKey, Collection<Course>> entry : itemsBySession.asMap().entrySet()) {
				ps.setString(1, entry.getKey().getCourseKey());
				ps.setString(2, entry.getKey().getSectionKey());
				try (ResultSet rs = ps.executeQuery()) {
					// If no session matches, linkedPath is left as it was.
					if (rs.next()) {
						for (final Course item : entry.getValue()) {
							item.linkedPath = rs.getString(1);
						}
					}
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sets on each linked entry, listed under its course and session ids, the id of that session as its enrollment. */
	public void populateEnrollments(final Multimap<EnrollmentKey, com.lorlator.appl.course.Course2> entries) {
		// Course and session are matched by id here, while update matches them by code.
		try (PreparedStatement ps = connection.prepareStatement("SELECT session_id FROM course_sessions WHERE course_id = ? AND session_id = ?")) {
			for (final java.util.Map.Entry<EnrollmentKey, java.util.Collection<com.lorlator.appl.course.Course2>> entry : entries.asMap().entrySet()) {
				ps.setString(1, entry.getKey().getCourseKey());
				ps.setString(2, entry.getKey().getSectionKey());
				try (ResultSet rs = ps.executeQuery()) {
					// If no session matches, the items' enrollmentId stays unchanged.
					if (rs.next()) {
						for (final com.lorlator.appl.course.Course2 item : entry.getValue()) {
							item.enrollmentId = rs.getString(1);
						}
					}
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Adds to the retired keys those of the entries, listed under their course id, whose session is retired. */
	public void markRetired(final Multimap<String, com.lorlator.appl.course.Course2> entries, final Set<String> retired) {
		try (PreparedStatement ps = connection.prepareStatement("SELECT status FROM course_sessions WHERE course_id = ? AND session_id = ?")) {
			for (final Map.Entry<String, com.lorlator.appl.course.Course2> entry : entries.entries()) {
				ps.setString(1, entry.getKey());
				ps.setString(2, entry.getValue().getSessionId());
				try (ResultSet rs = ps.executeQuery()) {
					// A NULL status reads as 0; only an exact match with the retired code adds the
					// key.
					if (rs.next() && rs.getInt(1) == PromptMode.RETIRED.getCode()) {
						retired.add(entry.getValue().getKey());
					}
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
