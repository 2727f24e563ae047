package com.lorlator.appl;

/** Where the discussion of a catalog item is held: a forum category (comments only) or a forum topic. */
public enum ForumType {
	FORUM_CATEGORY("category"),
	FORUM("forum");

	private final String code;

	ForumType(final String code) {
		this.code = code;
	}

	/** The code of the type, as the form posts it. */
	public String getCode() {
		// This code, not the constant's name, is what the form posts, so look types up by code and
		// not by valueOf.
		return code;
	}
}
