/*
 * Holds one course_revisions row and creates new ones. createRevision inserts a row whose revision
 * number the database derives from the course's highest number so far. It then reads that number
 * back by the row's key into the returned bean. The bean is otherwise plain values; createRevision
 * leaves lessonId, launcherType and statusCode null.
 */
package com.lorlator.appl.course;

import java.sql.Timestamp;

/**
 * A revision of a course's content: its number within the course, its key, the content
 * organization and lesson it launches, the status code of its transcript entries, and the dates
 * it was revised and approved.
 */
public class CourseRevision {

	private int revisionId;
	private String courseId;
	private String revisionKey;
	private String organizationId;
	private String lessonId;
	private String launcherType;
	private String statusCode;
	private Timestamp revisionDate;
	private Timestamp approvalDate;

	public int getRevisionId() {
		return revisionId;
	}

	public void setRevisionId(int revisionId) {
		this.revisionId = revisionId;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getRevisionKey() {
		return revisionKey;
	}

	public void setRevisionKey(String revisionKey) {
		this.revisionKey = revisionKey;
	}

	public String getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	public String getLessonId() {
		return lessonId;
	}

	public void setLessonId(String lessonId) {
		this.lessonId = lessonId;
	}

	public String getLauncherType() {
		return launcherType;
	}

	public void setLauncherType(String launcherType) {
		this.launcherType = launcherType;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public Timestamp getRevisionDate() {
		return revisionDate;
	}

	public void setRevisionDate(Timestamp revisionDate) {
		this.revisionDate = revisionDate;
	}

	public Timestamp getApprovalDate() {
		return approvalDate;
	}

	public void setApprovalDate(Timestamp approvalDate) {
		this.approvalDate = approvalDate;
	}

	/** Stores a new revision of the course's language bundle (table course_revisions): the next revision number, approved at once when approved is set; the session key, where given, is its key. */
	public static CourseRevision createRevision(java.sql.Connection connection, String courseId, String organizationId,
			com.lorlator.appl.esignature.SignatureContext signature, boolean approved, String bundleId, String sessionKey) {
		CourseRevision revision = new CourseRevision();
		revision.setCourseId(courseId);
		revision.setOrganizationId(organizationId);
		// The follow-up query finds the new row by this key, so it must be set before the insert;
		// a random UUID is used when no session key is given.
		revision.setRevisionKey(sessionKey != null ? sessionKey : java.util.UUID.randomUUID().toString());
		revision.setRevisionDate(new Timestamp(System.currentTimeMillis()));
		// An approved revision gets the same instant as its revision date; otherwise NULL is
		// stored.
		revision.setApprovalDate(approved ? revision.getRevisionDate() : null);
		// The number is computed inside the INSERT. Over no rows MAX is NULL, so COALESCE makes a
		// course's first revision 1, and a course with revisions up to 3 gets 4. The aggregate
		// SELECT always yields one row, so one row is inserted.
		try (java.sql.PreparedStatement ps = connection.prepareStatement("INSERT INTO course_revisions (revision_key, course_id, revision_id, organization_id,"
				+ " revision_date, approval_date, bundle_id) SELECT ?, ?, COALESCE(MAX(revision_id), 0) + 1, ?, ?, ?, ? FROM course_revisions WHERE course_id = ?")) {
			ps.setString(1, revision.getRevisionKey());
			ps.setString(2, courseId);
			ps.setString(3, organizationId);
			ps.setTimestamp(4, revision.getRevisionDate());
			ps.setTimestamp(5, revision.getApprovalDate());
			ps.setString(6, bundleId);
			// This parameter is the SELECT's course filter, separate from the course id inserted
			// second.
			ps.setString(7, courseId);
			ps.executeUpdate();
			// If this key was stored for the course before, MAX picks the highest number under it.
			try (java.sql.PreparedStatement q = connection.prepareStatement("SELECT MAX(revision_id) FROM course_revisions WHERE course_id = ? AND revision_key = ?")) {
				q.setString(1, courseId);
				q.setString(2, revision.getRevisionKey());
				try (java.sql.ResultSet rs = q.executeQuery()) {
					if (rs.next()) {
						// An aggregate always returns a row; when nothing matched, MAX is NULL and
						// getInt gives 0.
						revision.setRevisionId(rs.getInt(1));
					}
				}
			}
		} catch (java.sql.SQLException e) {
			throw new IllegalStateException(e);
		}
		return revision;
	}
}
