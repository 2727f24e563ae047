package com.lorlator.dao.binding;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields of a learning object: its database column and the longest value the column takes
 * (null where the column has no limit), and whether the field's text is kept in the object's
 * language bundle, with one value or with several (audiences, objectives, session texts).
 */
public enum LearningObjectField implements DaoEntity {

	/**
	 * TITLE through SESSION_DESCRIPTION are kept in the bundle; NAME onward are not bundled.
	 */
	TITLE("title", 255, true, false),
	DESCRIPTION("description", null, true, false),
	DURATION_COMMENTS("duration_comments", null, true, false),
	SUPPORT_CONTACT("support_contact", 255, true, false),
	AUDIENCES("audience", 255, true, true),
	OBJECTIVES("objective", 255, true, true),
	SESSION_TITLE("session_title", 255, true, true),
	SESSION_DESCRIPTION("session_description", null, true, true),
	NAME("name", 255, false, false),
	CODE("code", 90, false, false),
	DISPLAY_NAME("display_name", 90, false, false),
	PREREQUISITE_ID("prerequisite_id", 90, false, false),
	OBJECTIVE_ID("objective_id", 90, false, false),
	KEYWORDS("keywords", 255, false, false),
	DURATION_NOTES("duration_notes", null, false, false),
	FILE_DESCRIPTOR("file_descriptor", 255, false, false);

	private final String column;
	/**
	 * Null means the column takes text of any length, as for DESCRIPTION.
	 */
	private final Integer maxLength;
	private final boolean bundled;
	private final boolean multiValued;

	LearningObjectField(String column, Integer maxLength, boolean bundled, boolean multiValued) {
		this.column = column;
		this.maxLength = maxLength;
		this.bundled = bundled;
		this.multiValued = multiValued;
	}

	public String column() {
		return column;
	}

	/** The name the field's value is kept under. */
	@Override
	public String getName() {
		return column;
	}

	/** The prefix of the names a multi-valued field's values are kept under. */
	public String getPrefix() {
		return column;
	}

	/** The start of the names of the numbered values: the prefix and its separator. */
	public String getIndexPrefix() {
		// Example: AUDIENCES gives "audience_".
		return getPrefix() + "_";
	}

	public Integer getMaxLength() {
		return maxLength;
	}

	@Override
	public boolean isMultiValued() {
		return multiValued;
	}

	/** The texts are trimmed as any other. */
	@Override
	public boolean isRawText() {
		return false;
	}

	/** Whether the field's text is kept in the object's language bundle. */
	@Override
	public boolean isLocalized() {
		// So NAME, CODE and the other unbundled fields count as not localized.
		return bundled;
	}

	@Override
	public TextCell createCell(String language, String value, String key) {
		return new TextCell(language, value, key);
	}

	/** The fields kept in the language bundle. */
	public static LearningObjectField[] allFields() {
		// Despite its name, returns only the bundled fields, in declaration order: TITLE through
		// SESSION_DESCRIPTION.
		List<LearningObjectField> fields = new ArrayList<LearningObjectField>();
		for (LearningObjectField field : values()) {
			if (field.bundled) {
				fields.add(field);
			}
		}
		// A zero-length array lets toArray allocate one of the right size; each call gives a new
		// array.
		return fields.toArray(new LearningObjectField[0]);
	}

	/** The bundle fields with a single value each. */
	public static LearningObjectField[] defaultFields() {
		List<LearningObjectField> fields = new ArrayList<LearningObjectField>();
		// Of the bundled fields, only TITLE, DESCRIPTION, DURATION_COMMENTS and SUPPORT_CONTACT
		// pass.
		for (LearningObjectField field : allFields()) {
			if (!field.multiValued) {
				fields.add(field);
			}
		}
		return fields.toArray(new LearningObjectField[0]);
	}
}
