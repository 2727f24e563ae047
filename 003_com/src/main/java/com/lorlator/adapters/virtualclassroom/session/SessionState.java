package com.lorlator.adapters.virtualclassroom.session;

import com.lorlator.adapters.virtualclassroom.reporting.request.meeting.LanguageCode;
import com.lorlator.adapters.virtualclassroom.reporting.request.meeting.Meeting;
import com.lorlator.view.ViewContext;

public final class SessionState {
	private Long sessionId;
	private Boolean active;
	private JoinStatusCode owner;
	private LanguageCode room;
	private Long startTime;
	private Meeting meeting;
	private RoleCode settings;
	private Long endTime;
	private static int[] guard;
	private static final String MESSAGE;

	// decodes the message handed to ViewContext.handle
	static {
		setGuard(new int[2]);
		char[] chars = "".toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 7) {
			case 0:
				key = 169;
				break;
			case 1:
				key = 234;
				break;
			case 2:
				key = 85;
				break;
			case 3:
				key = 196;
				break;
			case 4:
				key = 120;
				break;
			case 5:
				key = 228;
				break;
			default:
				key = 55;
				break;
			}
			chars[index] = (char) (chars[index] ^ (156 ^ key));
		}
		MESSAGE = new String(chars).intern();
	}

	public SessionState(Long sessionId, Boolean active, JoinStatusCode owner, LanguageCode room, Long startTime,
			Meeting meeting, RoleCode settings, Long endTime) {
		super();
		int[] guardSnapshot = getGuard();
		this.sessionId = sessionId;
		this.active = active;
		this.owner = owner;
		this.room = room;
		this.startTime = startTime;
		this.meeting = meeting;
		this.settings = settings;
		this.endTime = endTime;
		if (guardSnapshot == null) {
			ViewContext.handle(MESSAGE);
		}
	}
	/**
	 * @return the sessionId
	 */
	public Long getSessionId() {
		return sessionId;
	}
	/**
	 * @return the active
	 */
	public Boolean getActive() {
		return active;
	}
	/**
	 * @return the owner
	 */
	public JoinStatusCode getOwner() {
		return owner;
	}
	/**
	 * @return the room
	 */
	public LanguageCode getRoom() {
		return room;
	}
	/**
	 * @return the startTime
	 */
	public Long getStartTime() {
		return startTime;
	}
	/**
	 * @return the meeting
	 */
	public Meeting getMeeting() {
		return meeting;
	}
	/**
	 * @return the settings
	 */
	public RoleCode getSettings() {
		return settings;
	}
	/**
	 * @return the endTime
	 */
	public Long getEndTime() {
		return endTime;
	}
	/**
	 * @param sessionId the sessionId to set
	 */
	public void setSessionId(Long sessionId) {
		this.sessionId = sessionId;
	}
	/**
	 * @param active the active to set
	 */
	public void setActive(Boolean active) {
		this.active = active;
	}
	/**
	 * @param owner the owner to set
	 */
	public void setOwner(JoinStatusCode owner) {
		this.owner = owner;
	}
	/**
	 * @param room the room to set
	 */
	public void setRoom(LanguageCode room) {
		this.room = room;
	}
	/**
	 * @param startTime the startTime to set
	 */
	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}
	/**
	 * @param meeting the meeting to set
	 */
	public void setMeeting(Meeting meeting) {
		this.meeting = meeting;
	}
	/**
	 * @param settings the settings to set
	 */
	public void setSettings(RoleCode settings) {
		this.settings = settings;
	}
	/**
	 * @param endTime the endTime to set
	 */
	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}

	public static void setGuard(int[] guard) {
		SessionState.guard = guard;
	}

	public static int[] getGuard() {
		return guard;
	}

}
