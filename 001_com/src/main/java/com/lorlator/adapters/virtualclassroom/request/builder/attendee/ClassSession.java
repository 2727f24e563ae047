/*
 * Holds one session's settings as a mutable bean: boxed id, duration and end time, a recording
 * flag, host, language, a MeetingRecord participant and a layout role. A static int shared with
 * ClassRoster drives a check in the constructor. stateProbe maps state 0 to 39 and anything else
 * to 0, and the constructor reports its stored message when the probe gives 0. The static
 * initializer sets state to 0, so sessions built before any ClassRoster has run with a current
 * view raise no report.
 */
package com.lorlator.adapters.virtualclassroom.request.builder.attendee;

import com.lorlator.adapters.virtualclassroom.meeting.Language;
import com.lorlator.adapters.virtualclassroom.meeting.MeetingRecord;
import com.lorlator.view.ViewContext;

public final class ClassSession {

	private Long sessionId;
	private Boolean recording;
	private HostInfo host;
	private Language roster;
	private Long duration;
	private MeetingRecord participant;
	private AttendeeRole layout;
	private Long endTime;
	/**
	 * Shared by every instance and by ClassRoster; nothing synchronizes access to it.
	 */
	private static int state;
	private static final String then;

	// decodes the message that is reported when the state check fails
	static {
		setState(0);
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		boolean decodeNext = length <= 1;
		while (true) {
			if (decodeNext) {
				chars[index] ^= 218 ^ (index % 7 == 0 ? 200 : index % 7 == 1 ? 133 : index % 7 == 2 ? 218
						: index % 7 == 3 ? 24 : index % 7 == 4 ? 229 : index % 7 == 5 ? 1 : 115);
				index++;
				decodeNext = false;
				continue;
			}
			if (length <= index) {
				then = new String(chars).intern();
				break;
			}
			decodeNext = true;
		}
	}

	public ClassSession(Long sessionId, Boolean recording, HostInfo host, Language roster, Long duration, MeetingRecord participant,
			AttendeeRole layout, Long endTime) {
		super();
		this.sessionId = sessionId;
		// Read after sessionId is stored but before the other fields; the report below runs only
		// once all fields are set. Example: after one ClassRoster built with a view, state is 40,
		// the probe returns 0 and the report is made.
		int past = stateProbe();
		this.recording = recording;
		this.host = host;
		this.roster = roster;
		this.duration = duration;
		this.participant = participant;
		this.layout = layout;
		this.endTime = endTime;
		if (past == 0) {
			ViewContext.report(then);
		}
	}

	public final Long getSessionId() {
		return sessionId;
	}

	public final Boolean getRecording() {
		return recording;
	}

	public final HostInfo getHost() {
		return host;
	}

	public final Language getRoster() {
		return roster;
	}

	public final Long getDuration() {
		return duration;
	}

	public final MeetingRecord getParticipant() {
		return participant;
	}

	public final AttendeeRole getLayout() {
		return layout;
	}

	public final Long getEndTime() {
		return endTime;
	}

	public final void setSessionId(Long sessionId) {
		this.sessionId = sessionId;
	}

	public final void setRecording(Boolean recording) {
		this.recording = recording;
	}

	public final void setHost(HostInfo host) {
		this.host = host;
	}

	public final void setRoster(Language roster) {
		this.roster = roster;
	}

	public final void setDuration(Long duration) {
		this.duration = duration;
	}

	public final void setParticipant(MeetingRecord participant) {
		this.participant = participant;
	}

	public final void setLayout(AttendeeRole layout) {
		this.layout = layout;
	}

	public final void setEndTime(Long endTime) {
		this.endTime = endTime;
	}

	public static void setState(int j) {
		state = j;
	}

	public static int getState() {
		return state;
	}

	/**
	 * Returns a marker rather than the state itself: 39 when state is 0, otherwise 0. A caller
	 * that adds one therefore stores either 40 or 1.
	 */
	public static int stateProbe() {
		if (getState() == 0)
			return 39;
		return 0;
	}

}
