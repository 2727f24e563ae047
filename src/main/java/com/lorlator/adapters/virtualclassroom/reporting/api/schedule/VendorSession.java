package com.lorlator.adapters.virtualclassroom.reporting.api.schedule;

import com.lorlator.appl.course.CourseStatus;

/**
 * A session's meeting on the meeting server, as the application keeps it (table webex_sessions):
 * the meeting's key and password, and the overall status of the session.
 */
public class VendorSession {

	private String sessionKey;
	private String password;
	private CourseStatus status;

	/**
	 * No value is checked, so any of the three may be null; every field can also be changed later
	 * through its setter.
	 */
	public VendorSession(final String sessionKey, final String password, final CourseStatus status) {
		this.sessionKey = sessionKey;
		this.password = password;
		this.status = status;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(final String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(final String password) {
		this.password = password;
	}

	public CourseStatus getStatus() {
		return status;
	}

	public void setStatus(final CourseStatus status) {
		this.status = status;
	}
}
