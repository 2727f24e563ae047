package com.lorlator.dao.appl.course;

import java.util.TimeZone;
import com.lorlator.tx.instructor.EnrollmentKey;
import com.lorlator.appl.transcript.TranscriptEntry;
import com.lorlator.appl.course.CourseStatus;
import com.google.common.collect.Multimap;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access to the courses of the catalog (table courses).
 */
public class CourseDao {

	private final Connection connection;

	public CourseDao(Connection connection) {
		this.connection = connection;
	}

	/** The ids of all courses of the course table. */
	public static List<String> getCourseIds(Connection connection) {
		List<String> ids = new ArrayList<>();
		// There is no ORDER BY, so the ids come in whatever order the database returns them.
		try (PreparedStatement ps = connection.prepareStatement("SELECT course_id FROM courses");
				ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				ids.add(rs.getString(1));
			}
		} catch (SQLException e) {
			// The cause's message is reused, so the unchecked exception reads the same.
			throw new IllegalStateException(e.getMessage(), e);
		}
		return ids;
	}

	/** The course of the id, with its code and title; null when the course table has none. */
	public com.lorlator.appl.course.Course findById(String courseId) {
		try (PreparedStatement ps = connection.prepareStatement("SELECT course_id, code, title FROM courses WHERE course_id = ?")) {
			ps.setString(1, courseId);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				com.lorlator.appl.course.Course course = new com.lorlator.appl.course.Course();
				course.setId(rs.getString(1));
				course.setCode(rs.getString(2));
				course.setTitle(rs.getString(3));
				return course;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * Marks the transcript entries, keyed by their record id and session, enrolled where the record
	 * is for that session (or for none), with the record's status and its course's time zone.
	 */
	public void loadEnrollments(Multimap<EnrollmentKey, TranscriptEntry> entries) {
		// A transcript without a session matches any session key, as does one for exactly that
		// session.
		String sql = "SELECT t.status, c.time_zone FROM transcripts t JOIN courses c ON c.course_id = t.course_id"
			+ " WHERE t.transcript_id = ? AND (t.session_id = ? OR t.session_id IS NULL)";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			for (EnrollmentKey key : entries.keySet()) {
				// The key's course part carries the transcript id and its section part the session
				// id.
				ps.setString(1, key.getCourseKey());
				ps.setString(2, key.getSectionKey());
				try (ResultSet rs = ps.executeQuery()) {
					// Only the first row is used, and the query sets no order among several
					// matches.
					if (rs.next()) {
						int status = rs.getInt(1);
						// wasNull must come right after getInt. A NULL status leaves the entries'
						// earlier state in place, but they are still marked enrolled.
						CourseStatus state = rs.wasNull() ? null : CourseStatus.fromCode(status);
						for (TranscriptEntry entry : entries.get(key)) {
							entry.setEnrolled(true);
							if (state != null) {
								entry.setEnrollmentState(state);
							}
							// TimeZone.getTimeZone gives GMT for an id it does not recognise; a
							// NULL column clears the zone.
							entry.setTimeZone(rs.getString(2) == null ? null : TimeZone.getTimeZone(rs.getString(2)));
						}
					}
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** How many transcript entries the course (offering) has. */
	public static int countEnrollments(Connection connection, String courseId) {
		try (PreparedStatement ps = connection.prepareStatement("SELECT COUNT(*) FROM transcripts WHERE course_id = ?")) {
			ps.setString(1, courseId);
			try (ResultSet rs = ps.executeQuery()) {
				// COUNT always returns one row, so the 0 branch only guards.
				return rs.next() ? rs.getInt(1) : 0;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** Records that the courses depending on the given records of the kind are to be brought up to date. */
	public void update(com.lorlator.appl.kind.Kind kind, java.util.Collection<String> codes) {
		try (PreparedStatement ps = connection.prepareStatement(
				"INSERT INTO record_changes (updater, record_kind, record_code, changed_at) VALUES ('course', ?, ?, NOW())")) {
			for (String code : codes) {
				ps.setString(1, kind.name());
				ps.setString(2, code);
				ps.addBatch();
			}
			// All codes go in one batch; an empty collection inserts nothing.
			ps.executeBatch();
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** The context's defaults for new courses (LanguageBundleService): the course they start from and the launch context their launchers store settings under; none unless set. */
	public com.lorlator.appl.course.Course template;
	public com.lorlator.core.TitleFormatArgs formatArgs;

	/** The course records read so far, the request the courses are changed in, and who is told of the changes; none unless set. */
	public com.lorlator.appl.cache.EnrollmentCache cache;
	public com.lorlator.core.RequestContext requestContext;
	public com.lorlator.core.leader.ChangeNotifier notifier;

	/** Removes the content organizations of the ids (their nodes, objectives and keywords) from the course; shared tells whether other courses may use them (they go all the same). */
	public static void removeOrganizations(Connection connection, String courseId, List<String> organizationIds,
			com.lorlator.appl.esignature.SignatureContext signature, boolean shared) {
		// Each table is cleared by its own statements; whether the deletes commit together depends
		// on the connection's transaction mode.
		for (String table : new String[] { "content_organization_nodes", "content_organization_objectives", "organization_content_keywords" }) {
			try (java.sql.PreparedStatement ps = connection.prepareStatement("DELETE FROM " + table + " WHERE organization_id = ?")) {
				for (String organizationId : organizationIds) {
					ps.setString(1, organizationId);
					ps.executeUpdate();
				}
			} catch (java.sql.SQLException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Gives the entries, listed under their course id, the code, title and description of that course. */
	public void populate(final Multimap<String, com.lorlator.appl.course.Course2> entries) {
		// One query runs per course id; items of an unknown course keep their fields.
		try (PreparedStatement ps = connection.prepareStatement("SELECT code, title, description FROM courses WHERE course_id = ?")) {
			for (final java.util.Map.Entry<String, java.util.Collection<com.lorlator.appl.course.Course2>> entry : entries.asMap().entrySet()) {
				ps.setString(1, entry.getKey());
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						for (final com.lorlator.appl.course.Course2 item : entry.getValue()) {
							item.code = rs.getString(1);
							item.title = rs.getString(2);
							item.description = rs.getString(3);
						}
					}
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
