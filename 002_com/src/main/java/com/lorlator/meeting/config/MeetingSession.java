/*
 * Holds one meeting session: its id, title, URL, presenter, location, four timestamps and a
 * recording flag. Only the status can change after construction, through setStatus. The timestamp
 * getters return a new Timestamp built from the stored millisecond value, so a caller that changes
 * the returned object does not change the session. A null timestamp is returned as null.
 */
package com.lorlator.meeting.config;

import java.sql.Timestamp;

public final class MeetingSession {

	public static final String EMPTY_VALUE = "";

	public static final String EMPTY_NAME = "";

	private final String sessionId, title, url, presenter, location;

	/**
	 * Status is the only field that is not final, because a session's state can be updated after
	 * it is created.
	 */
	private String status;

	private final boolean recorded;

	/**
	 * The constructor keeps the Timestamp objects it is given, and copies are made only in the
	 * getters.
	 */
	private final Timestamp startTime, endTime, created, modified;

	public MeetingSession(String sessionId, String title, String url, Timestamp startTime, Timestamp endTime, String presenter,
			String location, String status, Timestamp created, Timestamp modified, boolean recorded) {
		super();
		this.sessionId = sessionId;
		this.title = title;
		this.url = url;
		this.startTime = startTime;
		this.endTime = endTime;
		this.presenter = presenter;
		this.location = location;
		this.created = created;
		this.modified = modified;
		this.recorded = recorded;
		this.status = status;
	}

	public final String getStatus() {
		return status;
	}

	public final void setStatus(String status) {
		this.status = status;
	}

	public final String getSessionId() {
		return sessionId;
	}

	public final String getTitle() {
		return title;
	}

	public final String getUrl() {
		return url;
	}

	public final Timestamp getStartTime() {
		// The copy is built from getTime(), which keeps only whole milliseconds, so a stored value
		// with nanos 123456789 comes back with nanos 123000000.
		return startTime == null ? null : new Timestamp(startTime.getTime());
	}

	public final Timestamp getEndTime() {
		return endTime == null ? null : new Timestamp(endTime.getTime());
	}

	public final String getPresenter() {
		return presenter;
	}

	public final String getLocation() {
		return location;
	}

	public final Timestamp getCreated() {
		return created == null ? null : new Timestamp(created.getTime());
	}

	public final Timestamp getModified() {
		return modified == null ? null : new Timestamp(modified.getTime());
	}

	public final boolean isRecorded() {
		return recorded;
	}
}
