package com.lorlator.dao.appl.course;

import com.google.common.collect.Multimap;
import com.lorlator.appl.transcript.TranscriptEntry;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The course offering data access of this package; its class keys the course cache among the
 * store dependencies. It reads the attempts made at a course record.
 */
public class CourseAttemptDao {

	private static final String COUNT_ATTEMPTS =
		"SELECT COUNT(*), COALESCE(MAX(passed), 0) FROM course_attempts WHERE transcript_id = ?";

	private final Connection connection;

	public CourseAttemptDao(Connection connection) {
		this.connection = connection;
	}

	/** Gives the transcript entries, keyed by their record id, how often it was attempted and whether passed. */
	public void loadAttempts(Multimap<String, TranscriptEntry> entries) {
		try (PreparedStatement ps = connection.prepareStatement(COUNT_ATTEMPTS)) {
			for (String id : entries.keySet()) {
				ps.setString(1, id);
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						for (TranscriptEntry entry : entries.get(id)) {
							entry.setAttempts(Integer.valueOf(rs.getInt(1)));
							entry.setPassed(rs.getBoolean(2));
						}
					}
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Gives each entry with content, listed under its language bundle, the launch path of its course's latest revision (table course_revisions). */
	public void populate(final Multimap<String, com.lorlator.appl.course.Course2> entries) {
		try (PreparedStatement ps = connection.prepareStatement("SELECT launch_path FROM course_revisions WHERE course_id = ? ORDER BY revision_id DESC")) {
			for (final java.util.Map.Entry<String, java.util.Collection<com.lorlator.appl.course.Course2>> entry : entries.asMap().entrySet()) {
				for (final com.lorlator.appl.course.Course2 item : entry.getValue()) {
					ps.setString(1, item.getCourseId());
					try (ResultSet rs = ps.executeQuery()) {
						if (rs.next()) {
							item.setLaunchPath(rs.getString(1));
						}
					}
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
