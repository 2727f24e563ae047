/*
 * Reads, removes and repoints rows of course_revisions over the connection given at construction.
 * findRevisions first collects the revision keys of a course's bundle in revision_id order, then
 * passes them to findByKeys, which loads the full rows with one IN query. findByKeys lets
 * SQLException reach its caller, while the other methods wrap it in IllegalStateException.
 */
package com.lorlator.dao.appl.course;

import com.lorlator.appl.course.CourseRevision;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads the revisions of course content.
 */
public class CourseRevisionDao {

	private final Connection connection;

	public CourseRevisionDao(Connection connection) {
		this.connection = connection;
	}

	/** The revisions of the given keys; the keys without a revision are left out. */
	public List<CourseRevision> findByKeys(List<String> revisionKeys) throws SQLException {
		// The early return is needed because an empty list would build "IN ()", which is not valid
		// SQL.
		if (revisionKeys.isEmpty()) {
			return new ArrayList<CourseRevision>();
		}
		// Builds one placeholder per key, so three keys give "?, ?, ?".
		String marks = String.join(", ", Collections.nCopies(revisionKeys.size(), "?"));
		List<CourseRevision> revisions = new ArrayList<CourseRevision>();
		// The query has no ORDER BY, so rows need not follow the order of the keys. A key listed
		// twice still matches its row only once.
		try (PreparedStatement ps = connection.prepareStatement("SELECT revision_key, course_id, revision_id, organization_id, lesson_id,"
				+ " launcher_type, status_code, revision_date, approval_date FROM course_revisions WHERE revision_key IN (" + marks + ")")) {
			// JDBC parameters start at 1, so the key at index i binds to parameter i + 1.
			for (int i = 0; i < revisionKeys.size(); i++) {
				ps.setString(i + 1, revisionKeys.get(i));
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					CourseRevision revision = new CourseRevision();
					revision.setRevisionKey(rs.getString(1));
					revision.setCourseId(rs.getString(2));
					revision.setRevisionId(rs.getInt(3));
					revision.setOrganizationId(rs.getString(4));
					revision.setLessonId(rs.getString(5));
					revision.setLauncherType(rs.getString(6));
					revision.setStatusCode(rs.getString(7));
					revision.setRevisionDate(rs.getTimestamp(8));
					revision.setApprovalDate(rs.getTimestamp(9));
					revisions.add(revision);
				}
			}
		}
		return revisions;
	}

	/** The revisions of the course's language bundle. */
	public List<CourseRevision> findRevisions(String courseId, String bundleId) {
		List<String> keys = new ArrayList<String>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT revision_key FROM course_revisions WHERE course_id = ? AND bundle_id = ?"
				+ " ORDER BY revision_id")) {
			ps.setString(1, courseId);
			ps.setString(2, bundleId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					keys.add(rs.getString(1));
				}
			}
			// findByKeys runs inside this try, so its SQLException is wrapped in the same way as
			// one from the key query.
			return findByKeys(keys);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Removes the revisions of the course's language bundle. */
	public void deleteRevisions(String courseId, String bundleId) {
		try (PreparedStatement ps = connection.prepareStatement("DELETE FROM course_revisions WHERE course_id = ? AND bundle_id = ?")) {
			ps.setString(1, courseId);
			ps.setString(2, bundleId);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Points the revisions of the content that launch it as the old course type at its new launch settings (type, format, path, parameters, version). */
	public void updateRevisions(String contentId, int oldType, int newType, String format, String path, String launchParameters,
			com.lorlator.appl.esignature.SignatureContext signature, String version) {
		// A row is repointed where its stored launcher type equals oldType or is NULL. Both ints
		// are bound as strings, so an oldType of 3 matches '3'.
		try (PreparedStatement ps = connection.prepareStatement("UPDATE course_revisions SET launcher_type = ?, launch_format = ?, launch_path = ?,"
				+ " launch_parameters = ?, content_version = ? WHERE content_id = ? AND (launcher_type = ? OR launcher_type IS NULL)")) {
			ps.setString(1, String.valueOf(newType));
			ps.setString(2, format);
			ps.setString(3, path);
			ps.setString(4, launchParameters);
			ps.setString(5, version);
			ps.setString(6, contentId);
			ps.setString(7, String.valueOf(oldType));
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
