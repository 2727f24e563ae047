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
		if (revisionKeys.isEmpty()) {
			return new ArrayList<CourseRevision>();
		}
		String marks = String.join(", ", Collections.nCopies(revisionKeys.size(), "?"));
		List<CourseRevision> revisions = new ArrayList<CourseRevision>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT revision_key, course_id, revision_id, organization_id, lesson_id,"
				+ " launcher_type, status_code, revision_date, approval_date FROM course_revisions WHERE revision_key IN (" + marks + ")")) {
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
}
