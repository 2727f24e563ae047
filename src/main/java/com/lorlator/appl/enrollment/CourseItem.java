package com.lorlator.appl.enrollment;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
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
		// Hidden sets both flags, keeping active and inactive opposite.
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
		// Same value as getCourseId.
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
		// Same value as getOrder.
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

	// ------------------------------------------------------------------ requirements (the charge checker)

	private String parentModuleCode;
	private String parentItemCode;
	private String typeName;
	/**
	 * False until load has run.
	 */
	private boolean catalogCode;

	/** A requirement: the item of the module (by their codes) that must be taken. */
	public static CourseItem requirement(final String moduleCode, final String itemCode, final boolean inactive) {
		// Only the module code, item code and the two opposite flags are set; all else is left at
		// its default.
		final CourseItem item = new CourseItem();
		item.moduleCode = moduleCode;
		item.itemCode = itemCode;
		item.inactive = inactive;
		item.active = !inactive;
		return item;
	}

	public void setItemCode(final String itemCode) {
		this.itemCode = itemCode;
	}

	/** The module and item whose prerequisite the item is; null where it is none. */
	public String getParentModuleCode() {
		return parentModuleCode;
	}

	public void setParentModuleCode(final String parentModuleCode) {
		this.parentModuleCode = parentModuleCode;
	}

	public String getParentItemCode() {
		return parentItemCode;
	}

	public void setParentItemCode(final String parentItemCode) {
		this.parentItemCode = parentItemCode;
	}

	/** Whether the item stands for the other one: an item of the same module. */
	public boolean matches(final CourseItem other) {
		// Only the module codes are compared; item codes play no part. A null module code never
		// matches, and other must not be null.
		return moduleCode != null && moduleCode.equals(other.moduleCode);
	}

	/** The learning type of the item's module, once loaded. */
	public String getTypeName() {
		return typeName;
	}

	/** Whether the item's code is a catalog code (no session of its module has it), once loaded. */
	public boolean isCatalogCode() {
		return catalogCode;
	}

	/** The item's title followed by the given code. */
	public String formatName(final String code) {
		// A null code gives the title alone; title "Intro" with code "A1" gives "Intro (A1)".
		return code == null ? title : title + " (" + code + ")";
	}

	/** Reads the item's title and type: the session of that code in the course of its module. */
	public void load(final Connection connection) {
		// Joins the module to the sessions of its course by the item code; only the first matching
		// row is read.
		try (PreparedStatement ps = connection.prepareStatement("SELECT m.learning_type, s.name FROM learning_module m"
				+ " JOIN course_sessions s ON s.course_id = m.course_id WHERE m.code = ? AND s.code = ?")) {
			ps.setString(1, moduleCode);
			ps.setString(2, itemCode);
			try (ResultSet rs = ps.executeQuery()) {
				// With no row, the item is a catalog code and its title and type keep their former
				// values.
				catalogCode = !rs.next();
				if (!catalogCode) {
					typeName = rs.getString(1);
					title = rs.getString(2);
				}
			}
		} catch (SQLException e) {
			// The checked exception is wrapped so callers need not declare it.
			throw new IllegalStateException(e);
		}
	}

	/** The learning type of the item (Module.SESSION_REFERENCE: it refers to the session getSessionId() names); null: none given. */
	private com.lorlator.appl.allocation.Module module;

	public com.lorlator.appl.allocation.Module getModule() {
		return module;
	}

	/** The learning type of the item, as the dependency index reads it (Module.NESTED: it refers to another session's rows). */
	public com.lorlator.appl.allocation.Module getType() {
		return module;
	}

	/** The key the item points to: the session it refers to where it is a session reference, else the course it points to. */
	public String getTargetKey() {
		// A session reference points to its session id; any other type, including null, points to
		// the target name.
		return module == com.lorlator.appl.allocation.Module.SESSION_REFERENCE ? sessionId : targetName;
	}

	/** The label of the rows of the target session the item refers to. */
	public String getTargetSubKey() {
		// Same value as getLabel.
		return label;
	}

	/** The course key of the item's enrollment key: its course's id. */
	public String getCourseKey() {
		return courseId;
	}

	/** The section key of the item's enrollment key: its own id (the id of its section). */
	public String getSectionKey() {
		return id;
	}

	/** Whether the item takes part in its section: it is not marked inactive. */
	public boolean isEnabled() {
		// Reads only the inactive flag; the active flag is not consulted.
		return !inactive;
	}

	/** This item where it answers to the key, by its own key or the code it links to; null otherwise. */
	public CourseItem findItem(final String itemKey) {
		// A null key never matches; the item returns itself, not a copy.
		return itemKey != null && (itemKey.equals(key) || itemKey.equals(linkedCode)) ? this : null;
	}
}
