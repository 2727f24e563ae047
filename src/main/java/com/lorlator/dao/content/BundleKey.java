package com.lorlator.dao.content;

/**
 * The translatable fields of a learning object's language bundle, each stored under its value,
 * and the kinds of learning object a bundle belongs to. Fields that hold a list of values per
 * session or option are nested.
 */
public enum BundleKey implements FieldDef {
	/**
	 * Each constant's value is the name it is stored under; only the session and option/field
	 * lists are nested.
	 */
	TITLE("title", false),
	DESCRIPTION("description", false),
	OBJECTIVES("objectives", false),
	KEYWORDS("keywords", false),
	AUDIENCES("audiences", false),
	DURATION_COMMENTS("duration_comments", false),
	SUPPORT_CONTACT("support_contact", false),
	SESSION_TITLES("session_titles", true),
	SESSION_DESCRIPTIONS("session_descriptions", true),
	OPTIONS("options", true),
	FIELDS("fields", true),
	SEARCH_COLUMN("search_text", false),
	/**
	 * COURSE to PROGRAM name kinds of learning object, not bundle fields; fieldValues() leaves
	 * them out.
	 */
	COURSE("course", false),
	MODULE("module", false),
	EXAM("exam", false),
	SURVEY("survey", false),
	PROGRAM("program", false);

	/**
	 * The text fields only: OPTIONS, FIELDS, SEARCH_COLUMN and the object kinds are not part of
	 * it.
	 */
	private static final BundleKey[] FIELDS_OF_BUNDLE = {
		TITLE, DESCRIPTION, OBJECTIVES, KEYWORDS, AUDIENCES, DURATION_COMMENTS, SUPPORT_CONTACT,
		SESSION_TITLES, SESSION_DESCRIPTIONS
	};

	private final String value;
	private final boolean nested;

	BundleKey(String value, boolean nested) {
		this.value = value;
		this.nested = nested;
	}

	/** The name the field is stored under. */
	public String value() {
		return value;
	}

	@Override
	public String getName() {
		return value;
	}

	@Override
	public boolean isNested() {
		return nested;
	}

	/** The text fields a bundle holds. */
	public static BundleKey[] fieldValues() {
		// A copy, so callers cannot change the shared array.
		return FIELDS_OF_BUNDLE.clone();
	}

	/** Every key. */
	public static BundleKey[] allTypes() {
		// A fresh array each call, the object kinds and SEARCH_COLUMN included.
		return values();
	}
}
