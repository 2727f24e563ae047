package com.lorlator.appl.course;

import com.lorlator.appl.Enrollment;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.user.User;
import com.lorlator.session.user.UserContext;

/**
 * A learner's new enrollment in a module's session, as the context's assignment writer saves it:
 * the transcript record made for it and who made it.
 */
public class CourseRecordEntry {

	private final User user;
	private final Enrollment module;
	private final String sessionCode;
	private final Transcript record;
	private final UserContext userContext;
	private final String createdBy;

	/**
	 * Everything is fixed at construction, and only the record, the session code and the creator
	 * are read back.
	 */
	public CourseRecordEntry(final User user, final Enrollment module, final String sessionCode, final Transcript record,
			final UserContext userContext, final String createdBy) {
		this.user = user;
		this.module = module;
		this.sessionCode = sessionCode;
		this.record = record;
		this.userContext = userContext;
		this.createdBy = createdBy;
	}

	public String getRecordId() {
		// The record must not be null here, since the constructor does not check it.
		return record.getId();
	}

	public Transcript getRecord() {
		return record;
	}

	public String getSessionCode() {
		return sessionCode;
	}

	public String getCreatedBy() {
		return createdBy;
	}
}
