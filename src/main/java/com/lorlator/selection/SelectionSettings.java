package com.lorlator.selection;

import com.lorlator.appl.assessment.AssessmentType;
import com.lorlator.appl.user.UserAssignment;

import java.io.Serializable;

/**
 * The settings of a selection window opened from a page, kept in the session under its key: the
 * kind of assessment it lists, whether several items or only one may be chosen, whether inactive
 * items are listed, and the user it chooses for.
 */
public class SelectionSettings implements Serializable {

	/**
	 * The settings are kept in the session, so the class is serializable. The fixed id lets stored
	 * sessions load after compatible field changes. The objects held in assessmentType and
	 * currentUser must be serializable too, or writing the settings fails.
	 */
	private static final long serialVersionUID = 1L;

	private final String key;
	private AssessmentType assessmentType;
	private boolean multiple;
	private boolean singleSelect;
	/**
	 * The default is true, so inactive items are listed unless this is turned off.
	 */
	private boolean includeInactive = true;
	private UserAssignment currentUser;
	private boolean editable;
	private boolean required;

	public SelectionSettings(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public AssessmentType getAssessmentType() {
		return assessmentType;
	}

	public void setAssessmentType(AssessmentType assessmentType) {
		this.assessmentType = assessmentType;
	}

	public boolean isMultiple() {
		return multiple;
	}

	public void setMultiple(boolean multiple) {
		this.multiple = multiple;
	}

	public boolean isSingleSelect() {
		return singleSelect;
	}

	public void setSingleSelect(boolean singleSelect) {
		this.singleSelect = singleSelect;
	}

	public boolean isIncludeInactive() {
		return includeInactive;
	}

	public void setIncludeInactive(boolean includeInactive) {
		this.includeInactive = includeInactive;
	}

	public UserAssignment getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(UserAssignment currentUser) {
		this.currentUser = currentUser;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}
}
