package com.lorlator.appl.course;

/**
 * A learner's session that overlaps in time with a session the learner is being enrolled in.
 */
public class ScheduleConflict {

	private final String userId;
	private final String sessionId;
	private final String conflictingSessionId;

	/**
	 * Both session ids belong to the same learner; sessionId is the one being enrolled in.
	 */
	public ScheduleConflict(final String userId, final String sessionId, final String conflictingSessionId) {
		this.userId = userId;
		this.sessionId = sessionId;
		this.conflictingSessionId = conflictingSessionId;
	}

	public String getUserId() {
		return userId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getConflictingSessionId() {
		return conflictingSessionId;
	}
}
