package com.lorlator.dao.appl.course;

import com.google.gson.JsonObject;
import com.lorlator.appl.course.CourseOffering;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Looks up, for the transcript processing, the version (revision) of a course that an entry is on.
 */
public class CourseHelper {

	private final Connection connection;

	public CourseHelper(ContextManager context, Connection connection) {
		this.connection = connection;
	}

	public CourseHelper(Connection connection) {
		this(null, connection);
	}

	/** Whether a course's version launches the content organization. */
	public boolean hasCourse(String organizationId) {
		// A single revision row is enough; the number of rows is not read.
		try (PreparedStatement ps = connection.prepareStatement("SELECT 1 FROM course_revisions WHERE organization_id = ?")) {
			ps.setString(1, organizationId);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		} catch (SQLException e) {
			throw new IllegalStateException("The courses of " + organizationId + " can't be read: " + e.getMessage(), e);
		}
	}

	/**
	 * The version of the course with the given key; null where there is none. The organization the
	 * entry belongs to does not narrow it: versions are the same for all.
	 */
	public CourseOffering findOffering(String courseId, String offeringCode, String clusterId) {
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT revision_id, revision_key, organization_id, launcher_type, approval_date FROM course_revisions"
						+ " WHERE course_id = ? AND revision_key = ?")) {
			ps.setString(1, courseId);
			ps.setString(2, offeringCode);
			try (ResultSet rs = ps.executeQuery()) {
				// Only the first row for the course and key is used.
				if (!rs.next()) {
					return null;
				}
				// The offering is built through its JSON form, so these property names are what
				// CourseOffering.fromJson receives.
				JsonObject json = new JsonObject();
				json.addProperty("id", Integer.valueOf(rs.getInt(1)));
				json.addProperty("code", rs.getString(2));
				// code and uniqueId both carry revision_key.
				json.addProperty("uniqueId", rs.getString(2));
				json.addProperty("organizationId", rs.getString(3));
				json.addProperty("launcherType", Integer.valueOf(rs.getInt(4)));
				// selectId is the course id passed in, not a column.
				json.addProperty("selectId", courseId);
				// A version is active once it has an approval date; a NULL date makes it inactive.
				json.addProperty("active", Boolean.valueOf(rs.getTimestamp(5) != null));
				return CourseOffering.fromJson(json);
			}
		} catch (SQLException e) {
			throw new IllegalStateException("The version " + offeringCode + " of " + courseId + " can't be read: " + e.getMessage(), e);
		}
	}

	/** Fills in each self-contained course tree item, listed under its course code, the learning type of that course (table courses). */
	public void save(final com.google.common.collect.Multimap<String, com.lorlator.appl.course.Course> itemsByCourse) {
		try (PreparedStatement ps = connection.prepareStatement("SELECT learning_type FROM courses WHERE code = ?")) {
			for (final java.util.Map.Entry<String, java.util.Collection<com.lorlator.appl.course.Course>> entry : itemsByCourse.asMap().entrySet()) {
				ps.setString(1, entry.getKey());
				try (ResultSet rs = ps.executeQuery()) {
					// One query runs per course code. Items of an unknown code keep their type,
					// and only the first row's learning type is used.
					if (rs.next()) {
						for (final com.lorlator.appl.course.Course item : entry.getValue()) {
							item.setType(rs.getString(1));
						}
					}
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
