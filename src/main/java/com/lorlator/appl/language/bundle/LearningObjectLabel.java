package com.lorlator.appl.language.bundle;

import com.lorlator.dao.binding.LearningObjectField;

/**
 * The keys a learning object's bundle texts are submitted under: one key for each single text,
 * and a prefix for the numbered texts of a list (audiences, objectives) or of the sessions.
 */
public enum LearningObjectLabel {

	TITLE(LearningObjectField.TITLE),
	DESCRIPTION(LearningObjectField.DESCRIPTION),
	DURATION_COMMENTS(LearningObjectField.DURATION_COMMENTS),
	SUPPORT_CONTACT(LearningObjectField.SUPPORT_CONTACT),
	AUDIENCES(LearningObjectField.AUDIENCES),
	/**
	 * The label is OBJECTIVE, but it maps to the OBJECTIVES field.
	 */
	OBJECTIVE(LearningObjectField.OBJECTIVES),
	SESSION_TITLE(LearningObjectField.SESSION_TITLE),
	SESSION_DESCRIPTION(LearningObjectField.SESSION_DESCRIPTION);

	private final LearningObjectField field;

	LearningObjectLabel(LearningObjectField field) {
		this.field = field;
	}

	/**
	 * The key comes from the field's name, not the constant's, so renaming a constant leaves the
	 * submitted keys unchanged.
	 */
	public String getKey() {
		return field.getName();
	}

	public String getPrefix() {
		return field.getPrefix();
	}

	/** The start of the keys of the numbered texts: the prefix and its separator. */
	public String getKeyPrefix() {
		return field.getIndexPrefix();
	}
}
