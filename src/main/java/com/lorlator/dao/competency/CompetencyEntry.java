package com.lorlator.dao.competency;

import java.sql.Timestamp;

/** A course completion assigned to a learner's series request: which section it fills, when it was assigned and when it expires. */
public class CompetencyEntry {
	private final String userId;
	private final String requestId;
	private final String courseId;
	private final String sectionKey;
	private final Timestamp assignedDate;
	private final Timestamp expiryDate;

	/**
	 * Every field is set once here and never changes. Nothing checks for null.
	 * CompetencyIndex.findAt treats a null assigned date as matching any date.
	 */
	public CompetencyEntry(String userId, String requestId, String courseId, String sectionKey, Timestamp assignedDate, Timestamp expiryDate) {
		this.userId = userId;
		this.requestId = requestId;
		this.courseId = courseId;
		this.sectionKey = sectionKey;
		this.assignedDate = assignedDate;
		this.expiryDate = expiryDate;
	}

	public String getUserId() {
		return userId;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getCourseId() {
		return courseId;
	}

	public String getSectionKey() {
		return sectionKey;
	}

	public Timestamp getAssignedDate() {
		return assignedDate;
	}

	public Timestamp getExpiryDate() {
		return expiryDate;
	}
}
