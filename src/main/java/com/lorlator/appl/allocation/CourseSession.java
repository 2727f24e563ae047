package com.lorlator.appl.allocation;

import com.lorlator.appl.CourseItem;

import java.sql.Timestamp;

/**
 * A session of a course: when and where it is held, its codes, time zone, seats and enrollment
 * status.
 */
public class CourseSession extends CourseItem {

	private String courseKey;
	private String sessionId;
	private String sessionKey;
	private String sessionCode;
	private String catalogCode;
	private String controlCode;
	private String linkCode;
	private String nameCode;
	private String itemId;
	private String moduleId;
	private String moduleTitle;
	private String displayName;
	private String edition;
	private String userId;
	private String primaryUserKey;
	private String secondaryUserKey;
	private String provider;
	private String registrationText;
	private String venue;
	private Timestamp dueDate;
	private Timestamp paymentDeadline;
	private Timestamp completionCutoff;
	private Timestamp deadline;
	private int deadlineDays;
	private int capacity;
	private int enrolledCount;
	private int rolloverCount;
	private boolean active;
	private boolean needsReschedule;

	public CourseSession(final String id, final String courseId, final int capacity) {
		super(courseId, id, null, null);
		this.capacity = capacity;
	}

	/** The seats left: capacity less the users enrolled, never below zero. */
	public int getRemainingSeats() {
		return Math.max(0, capacity - enrolledCount);
	}

	public boolean hasRegistrationText() {
		return registrationText != null && !registrationText.isEmpty();
	}

	public String getCourseKey() {
		return courseKey;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public String getSessionCode() {
		return sessionCode;
	}

	public void setSessionCode(final String sessionCode) {
		this.sessionCode = sessionCode;
	}

	public String getCatalogCode() {
		return catalogCode;
	}

	public String getControlCode() {
		return controlCode;
	}

	public String getLinkCode() {
		return linkCode;
	}

	public String getNameCode() {
		return nameCode;
	}

	public String getItemId() {
		return itemId;
	}

	public String getModuleId() {
		return moduleId;
	}

	public String getModuleTitle() {
		return moduleTitle;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getEdition() {
		return edition;
	}

	public String getUserId() {
		return userId;
	}

	public String getPrimaryUserKey() {
		return primaryUserKey;
	}

	public String getSecondaryUserKey() {
		return secondaryUserKey;
	}

	public String getProvider() {
		return provider;
	}

	public String getRegistrationText() {
		return registrationText;
	}

	public String getVenue() {
		return venue;
	}

	public Timestamp getDueDate() {
		return dueDate;
	}

	public Timestamp getPaymentDeadline() {
		return paymentDeadline;
	}

	public Timestamp getCompletionCutoff() {
		return completionCutoff;
	}

	public void setDeadline(final Timestamp deadline) {
		this.deadline = deadline;
	}

	public void setDeadlineDays(final int deadlineDays) {
		this.deadlineDays = deadlineDays;
	}

	public int getCapacity() {
		return capacity;
	}

	public int getEnrolledCount() {
		return enrolledCount;
	}

	public int getRolloverCount() {
		return rolloverCount;
	}

	public void setActive(final boolean active) {
		this.active = active;
	}

	public void setNeedsReschedule(final boolean needsReschedule) {
		this.needsReschedule = needsReschedule;
	}
}
