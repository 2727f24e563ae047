package com.lorlator.appl.course;

import java.sql.Timestamp;

/**
 * A course in a user's course tree, built from the user's transcript entry for it: its codes and
 * title, its place in the tree (its parent), the shared course it stands for, its status, and
 * whether the user may open it.
 */
public class Course implements com.lorlator.appl.CatalogItem {

	public String courseId;
	public String itemId;
	public String moduleId;
	public String title;

	private String id;
	private String code;
	private String parentId;
	private String sharedKey;
	private String enrollmentId;
	private String linkName;
	private String note;
	private CourseStatus status;
	private Timestamp dueDate;
	private boolean enabled;

	public Course() {
	}

	public String getId() {
		return id;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public String getCourseId() {
		return courseId;
	}

	/** The id of the course, where the transcript of an unshared course is found. */
	public String courseId() {
		return courseId;
	}

	public String getItemId() {
		return itemId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public void setCode(final String code) {
		this.code = code;
	}

	/** The item code of the course: the key it is listed under. */
	public String courseKey() {
		return code;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(final String parentId) {
		this.parentId = parentId;
	}

	public boolean hasParent() {
		return parentId != null;
	}

	public void setSharedKey(final String sharedKey) {
		this.sharedKey = sharedKey;
	}

	/** A shared course stands for another: its transcript is found under the shared key. */
	public boolean isShared() {
		return sharedKey != null && !sharedKey.isEmpty();
	}

	public String sharedId() {
		return sharedKey;
	}

	public String getEnrollmentId() {
		return enrollmentId;
	}

	public void setEnrollmentId(final String enrollmentId) {
		this.enrollmentId = enrollmentId;
	}

	public String getLinkName() {
		return linkName;
	}

	public void setLinkName(final String linkName) {
		this.linkName = linkName;
	}

	public String getNote() {
		return note;
	}

	public void setNote(final String note) {
		this.note = note;
	}

	public CourseStatus getStatus() {
		return status;
	}

	public void setStatus(final CourseStatus status) {
		this.status = status;
	}

	public Timestamp getDueDate() {
		return dueDate;
	}

	public void setDueDate(final Timestamp dueDate) {
		this.dueDate = dueDate;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	/** The session of the course the user is enrolled in, its description, details and picture. */
	public String sessionId;
	public String description;
	public String details;
	public CourseLogo logo;

	private String type;

	/** The code of the course's learning type. */
	public String getType() {
		return type;
	}

	public void setType(final String type) {
		this.type = type;
	}

	/** Tells the course's learners of its changes. */
	public CourseNotifier getNotifier() {
		return new CourseNotifier();
	}
}
