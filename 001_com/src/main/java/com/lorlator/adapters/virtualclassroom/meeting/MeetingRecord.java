/*
 * Holds one meeting's details as a mutable bean: text fields such as subject, location, organizer,
 * notes, join URL, host key and token, plus participant, schedule and agenda objects, each with a
 * getter and setter. A static int array is shared by every instance and, through the static
 * accessors, by ParticipantInfo, and each construction checks it. The static initializer sets it
 * to a one-element array before any constructor can run. The constructor passes the stored message
 * to ViewContext.report only when the array has since been set to null.
 */
package com.lorlator.adapters.virtualclassroom.meeting;

import com.lorlator.view.ViewContext;

public final class MeetingRecord {

	private ParticipantInfo details;
	private String subject;
	private String location;
	private String organizer;
	private String notes;
	private ScheduleSlot schedule;
	private AgendaItem agenda;
	private String joinUrl;
	private String hostKey;

	public MeetingRecord(String subject, String location, String organizer, String notes, String joinUrl,
			String hostKey, ScheduleSlot schedule, String token, ParticipantInfo details, AgendaItem agenda) {
		super();
		// Read before any field is assigned. Only null matters here, not the array's length or
		// contents, so a replacement array stored by ParticipantInfo still passes the check.
		int[] keys = getKeyBuffer();
		this.subject = subject;
		this.location = location;
		this.organizer = organizer;
		this.notes = notes;
		this.joinUrl = joinUrl;
		this.hostKey = hostKey;
		this.schedule = schedule;
		this.token = token;
		this.details = details;
		this.agenda = agenda;
		if (keys == null)
			ViewContext.report(then);
	}

	public final ParticipantInfo getDetails() {
		return details;
	}

	public final String getSubject() {
		return subject;
	}

	public final String getLocation() {
		return location;
	}

	public final String getOrganizer() {
		return organizer;
	}

	public final String getNotes() {
		return notes;
	}

	public final String getJoinUrl() {
		return joinUrl;
	}

	public final String getHostKey() {
		return hostKey;
	}

	public final String getToken() {
		return token;
	}

	/**
	 * Static, so every instance and every caller of setKeyBuffer sees and replaces one value;
	 * nothing synchronizes access to it.
	 */
	public static int[] getKeyBuffer() {
		return keyBuffer;
	}

	public final void setDetails(ParticipantInfo details) {
		this.details = details;
	}

	public final void setSubject(String subject) {
		this.subject = subject;
	}

	public final void setLocation(String location) {
		this.location = location;
	}

	public final void setOrganizer(String organizer) {
		this.organizer = organizer;
	}

	public final void setNotes(String notes) {
		this.notes = notes;
	}

	public final void setSchedule(ScheduleSlot schedule) {
		this.schedule = schedule;
	}

	public final void setAgenda(AgendaItem agenda) {
		this.agenda = agenda;
	}

	public final void setJoinUrl(String joinUrl) {
		this.joinUrl = joinUrl;
	}

	public final void setHostKey(String hostKey) {
		this.hostKey = hostKey;
	}

	public final void setToken(String token) {
		this.token = token;
	}

	public static void setKeyBuffer(int[] keyBuffer) {
		MeetingRecord.keyBuffer = keyBuffer;
	}

	/**
	 * Declared after the accessors, but as an instance field it is still assigned by the
	 * constructor like the others.
	 */
	private String token;
	private static int[] keyBuffer;
	/**
	 * Set once by the static initializer and used only as the argument to ViewContext.report.
	 */
	private static final String then;

	// decodes the message that is reported when the key buffer is missing
	static {
		// Runs before any instance can exist, so the constructor's null check passes unless
		// setKeyBuffer(null) is called later.
		MeetingRecord.setKeyBuffer(new int[1]);
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		boolean decodeNext = length <= 1;
		while (true) {
			if (decodeNext) {
				chars[index] ^= 151 ^ (index % 7 == 0 ? 15 : index % 7 == 1 ? 153 : index % 7 == 2 ? 125
						: index % 7 == 3 ? 146 : index % 7 == 4 ? 72 : index % 7 == 5 ? 199 : 124);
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

	public final ScheduleSlot getSchedule() {
		return schedule;
	}

	public final AgendaItem getAgenda() {
		return agenda;
	}

}
