package com.lorlator.appl.enrollment;

import java.sql.Timestamp;

/**
 * An item of a course: the section, module or test a learner takes as part of it, with its codes,
 * order and whether it must be taken.
 */
public class CourseItem {

	private String id;
	private String key;
	private String courseId;
	private String courseCode;
	private String code;
	private String itemCode;
	private String itemId;
	private String moduleId;
	private String moduleCode;
	private String sectionCode;
	private String parentSectionCode;
	private String sessionId;
	private String learningId;
	private String linkedCode;
	private String targetName;
	private String externalId;
	private String name;
	private String title;
	private String displayName;
	private String label;
	private Timestamp endDate;
	private int order;
	private int priority;
	private double points;
	private Double score;
	private boolean active;
	private boolean deleted;
	private boolean inactive;
	private boolean mandatory;
	private boolean notSelectable;
	private boolean overridden;
	private boolean removed;
	private boolean required;

	public CourseItem() {
	}

	/**
	 * An item for the given id; a hidden item does not show in lists and is inactive, a locked
	 * one cannot be selected.
	 */
	public CourseItem(final String id, final boolean hidden, final boolean locked) {
		this.id = id;
		this.inactive = hidden;
		this.active = !hidden;
		this.notSelectable = locked;
	}

	public String getId() {
		return id;
	}

	public String getKey() {
		return key;
	}

	public String getCourseId() {
		return courseId;
	}

	/** The same as {@link #getCourseId()}. */
	public String courseId() {
		return courseId;
	}

	public void setCourseId(final String courseId) {
		this.courseId = courseId;
	}

	public String getCourseCode() {
		return courseCode;
	}

	public String getCode() {
		return code;
	}

	public String getItemCode() {
		return itemCode;
	}

	public String getItemId() {
		return itemId;
	}

	public String getModuleId() {
		return moduleId;
	}

	public String getModuleCode() {
		return moduleCode;
	}

	public String getSectionCode() {
		return sectionCode;
	}

	public void setSectionCode(final String sectionCode) {
		this.sectionCode = sectionCode;
	}

	public String getParentSectionCode() {
		return parentSectionCode;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(final String sessionId) {
		this.sessionId = sessionId;
	}

	public String getLearningId() {
		return learningId;
	}

	public String getLinkedCode() {
		return linkedCode;
	}

	/** The key of the course the item points to. */
	public String getTargetName() {
		return targetName;
	}

	public String getExternalId() {
		return externalId;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getLabel() {
		return label;
	}

	public Timestamp getEndDate() {
		return endDate;
	}

	public int getOrder() {
		return order;
	}

	/** The item's place in the order of its course's items. */
	public int sequence() {
		return order;
	}

	public int getPriority() {
		return priority;
	}

	public double getPoints() {
		return points;
	}

	public Double getScore() {
		return score;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public boolean isInactive() {
		return inactive;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public boolean isNotSelectable() {
		return notSelectable;
	}

	public boolean isOverridden() {
		return overridden;
	}

	public boolean isRemoved() {
		return removed;
	}

	public boolean isRequired() {
		return required;
	}
}
