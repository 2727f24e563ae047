package com.lorlator.dao.session;

import com.lorlator.appl.allocation.Module;

/** A learner's record of a course session as loaded for an enrollment: the session and the mode it is taken in. */
public class SessionRecord {

	private final String sessionId;
	private final Module mode;

	/**
	 * Both values are fixed here, and nothing sets them later.
	 */
	public SessionRecord(String sessionId, Module mode) {
		this.sessionId = sessionId;
		this.mode = mode;
	}

	public String getSessionId() {
		return sessionId;
	}

	public Module getMode() {
		return mode;
	}
}
