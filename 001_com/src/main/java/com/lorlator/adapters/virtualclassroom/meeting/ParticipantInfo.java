/*
 * Holds one participant's profile as a mutable bean: display name, user id, role, title,
 * department, phone and avatar URL, each with a getter and setter. Construction also touches the
 * key array shared through MeetingRecord. Whenever a current ViewContext exists, it replaces that
 * array with a new three-element one.
 */
package com.lorlator.adapters.virtualclassroom.meeting;

import com.lorlator.view.ViewContext;

public final class ParticipantInfo {

	private String displayName;
	private String userId;
	private ParticipantRole role;
	private String title;
	private String department;
	private String phone;
	private String avatarUrl;

	public ParticipantInfo(String displayName, String userId, ParticipantRole role, String title, String department,
			String phone, String avatarUrl) {
		super();
		// The value read here is not used further; only the replacement below changes shared
		// state.
		int[] keys = MeetingRecord.getKeyBuffer();
		this.displayName = displayName;
		this.userId = userId;
		this.role = role;
		this.title = title;
		this.department = department;
		this.phone = phone;
		this.avatarUrl = avatarUrl;
		// Replacing rather than clearing keeps the array non-null, so later MeetingRecord
		// constructors still skip their report. With no current view nothing changes.
		if (ViewContext.getCurrent() != null)
			MeetingRecord.setKeyBuffer(new int[3]);
	}

	public final String getDisplayName() {
		return displayName;
	}

	public final String getUserId() {
		return userId;
	}

	public final ParticipantRole getRole() {
		return role;
	}

	public final String getTitle() {
		return title;
	}

	public final String getDepartment() {
		return department;
	}

	public final String getPhone() {
		return phone;
	}

	public final String getAvatarUrl() {
		return avatarUrl;
	}

	public final void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public final void setUserId(String userId) {
		this.userId = userId;
	}

	public final void setRole(ParticipantRole role) {
		this.role = role;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final void setDepartment(String department) {
		this.department = department;
	}

	public final void setPhone(String phone) {
		this.phone = phone;
	}

	public final void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

}
