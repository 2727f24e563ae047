package com.lorlator.appl.enrollment;

import com.lorlator.appl.Enrollment;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;

/**
 * A course that a session requires: its learners take it as part of the session, either as a
 * mandatory requirement or as an optional one that earns credits of a type. A requirement is known
 * by the id of its course within its session.
 */
public class SessionRequirement {

	private String learningObjectId;
	private String sessionCode;
	private String courseId;
	private String itemId;
	private String enrollmentId;
	private String creditType;
	private float credits;
	private boolean mandatory;
	private boolean waitlisted;
	private boolean deleted;

	public String getLearningObjectId() {
		return learningObjectId;
	}

	public void setLearningObjectId(final String learningObjectId) {
		this.learningObjectId = learningObjectId;
	}

	public String getSessionCode() {
		return sessionCode;
	}

	public void setSessionCode(final String sessionCode) {
		this.sessionCode = sessionCode;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(final String courseId) {
		this.courseId = courseId;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(final String itemId) {
		this.itemId = itemId;
	}

	public String getEnrollmentId() {
		return enrollmentId;
	}

	public void setEnrollmentId(final String enrollmentId) {
		this.enrollmentId = enrollmentId;
	}

	public String getCreditType() {
		return creditType;
	}

	public void setCreditType(final String creditType) {
		this.creditType = creditType;
	}

	public float getCredits() {
		return credits;
	}

	public void setCredits(final float credits) {
		this.credits = credits;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(final boolean mandatory) {
		this.mandatory = mandatory;
	}

	public boolean isWaitlisted() {
		return waitlisted;
	}

	public void setWaitlisted(final boolean waitlisted) {
		this.waitlisted = waitlisted;
	}

	public boolean isDeleted() {
		return deleted;
	}

	/**
	 * @return whether this requirement differs from the other one (of the same course) in what is
	 *         stored of it
	 */
	public boolean differsFrom(final SessionRequirement other) {
		// Only stored columns are compared. courseId is already shared by equal requirements, and
		// deleted is left out. Float.compare treats NaN as equal to NaN and tells 0.0 from -0.0.
		return !Objects.equals(itemId, other.itemId)
				|| !Objects.equals(enrollmentId, other.enrollmentId)
				|| !Objects.equals(creditType, other.creditType)
				|| Float.compare(credits, other.credits) != 0
				|| mandatory != other.mandatory
				|| waitlisted != other.waitlisted;
	}

	@Override
	public boolean equals(final Object o) {
		// Identity is the course id alone, so a set holds one requirement per course. Two
		// requirements with null course ids are equal.
		return o instanceof SessionRequirement && Objects.equals(courseId, ((SessionRequirement) o).courseId);
	}

	@Override
	public int hashCode() {
		// Matches equals by using courseId alone. A null course id hashes to 0.
		return Objects.hashCode(courseId);
	}

	/** Reads the stored fields of the requirement of this course (in its session, where one is set). */
	public void load(final Connection connection) {
		try (PreparedStatement ps = connection.prepareStatement("SELECT item_id, enrollment_id, credit_type, credits, mandatory, waitlisted"
				+ " FROM session_requirements WHERE course_id = ? AND (? IS NULL OR learning_object_id = ?) AND (? IS NULL OR session_code = ?)")) {
			// Each optional filter is bound twice. "? IS NULL" lets a null learning object id or
			// session code match every row.
			ps.setString(1, courseId);
			ps.setString(2, learningObjectId);
			ps.setString(3, learningObjectId);
			ps.setString(4, sessionCode);
			ps.setString(5, sessionCode);
			try (ResultSet rs = ps.executeQuery()) {
				// Only the first matching row is read. With no row, every field keeps its current
				// value.
				if (rs.next()) {
					itemId = rs.getString(1);
					enrollmentId = rs.getString(2);
					creditType = rs.getString(3);
					// getFloat and getBoolean give 0 and false for a SQL NULL.
					credits = rs.getFloat(4);
					mandatory = rs.getBoolean(5);
					waitlisted = rs.getBoolean(6);
				}
			}
		} catch (SQLException e) {
			// The SQLException is wrapped, so callers need not declare it.
			throw new IllegalStateException(e);
		}
	}

	/** The credits of the type the enrolled module gives; a type it gives none of can't be counted. */
	public static float creditsFor(final Enrollment enrollment, final String creditType) {
		final Float value = enrollment.getCredits(creditType);
		// A credit type the enrollment has none of is an error, not zero. The message names the
		// type.
		if (value == null) {
			throw new IllegalArgumentException(creditType);
		}
		return value;
	}
}
