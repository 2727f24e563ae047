package com.lorlator.appl;

import com.lorlator.view.ViewContext;

/** Whom a course selector offers its courses to: nobody, every user, or one selected user. */
public enum CourseStatus {
	NONE("none", "courseSelector.none"),
	ALL_USERS("all", "courseSelector.allUsers"),
	SELECTED_USER("user", "courseSelector.selectedUser");

	private final String code;
	private final String labelKey;

	CourseStatus(final String code, final String labelKey) {
		this.code = code;
		this.labelKey = labelKey;
	}

	/** The code of the status, as the form posts it. */
	public String getCode() {
		return code;
	}

	/** The message key of the status' label. */
	public String getLabelKey() {
		return labelKey;
	}

	/** Whether the status is not offered in the context: a selected user needs a signed-in session to pick one. */
	public static boolean isHiddenFrom(final ViewContext context, final CourseStatus status) {
		return status == SELECTED_USER && context.getUserSession() == null;
	}
}
