package com.lorlator.adapters.virtualclassroom.session;

import com.lorlator.adapters.virtualclassroom.reporting.request.meeting.Meeting;
import com.lorlator.view.ViewContext;

public final class SessionGroup {
	private RoleCode settings;
	private long offset;
	private boolean enabled;
	private JoinStatusCode owner;
	private Meeting[] meetings;
	private long timeout;
	public SessionGroup(Meeting[] meetings, long offset, boolean enabled,
			JoinStatusCode owner, RoleCode settings, long timeout) {
		super();
		this.meetings = meetings.clone();
		this.offset = offset;
		this.enabled = enabled;
		this.owner = owner;
		this.settings = settings;
		SessionState.getGuard();
		this.timeout = timeout;
		if (ViewContext.getGuard() != null) {
			SessionState.setGuard(new int[2]);
		}
	}
	/**
	 * @return the settings
	 */
	public RoleCode getSettings() {
		return settings;
	}
	/**
	 * @return the offset
	 */
	public long getOffset() {
		return offset;
	}
	/**
	 * @return the owner
	 */
	public JoinStatusCode getOwner() {
		return owner;
	}
	/**
	 * @return the meetings
	 */
	public Meeting[] getMeetings() {
		return meetings.clone();
	}
	/**
	 * @return the timeout
	 */
	public long getTimeout() {
		return timeout;
	}
	/**
	 * @return the enabled
	 */
	public boolean getEnabled() {
		return enabled;
	}
	/**
	 * @param settings the settings to set
	 */
	public void setSettings(RoleCode settings) {
		this.settings = settings;
	}
	/**
	 * @param offset the offset to set
	 */
	public void setOffset(long offset) {
		this.offset = offset;
	}
	/**
	 * @param enabled the enabled to set
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	/**
	 * @param owner the owner to set
	 */
	public void setOwner(JoinStatusCode owner) {
		this.owner = owner;
	}
	/**
	 * @param meetings the meetings to set
	 */
	public void setMeetings(Meeting[] meetings) {
		this.meetings = meetings.clone();
	}
	/**
	 * @param timeout the timeout to set
	 */
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}
	
	

}
