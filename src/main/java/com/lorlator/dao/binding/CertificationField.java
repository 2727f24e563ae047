/*
 * Lists the three text fields of a certification's language bundle; each is a single, localized,
 * non-raw value named by its constant, and its cells are plain TextCells.
 */
package com.lorlator.dao.binding;

/**
 * The fields of a certification's language bundle, one text each.
 */
public enum CertificationField implements DaoEntity {

	TITLE("title"),
	DESCRIPTION("description"),
	NOTE("note");

	private final String name;

	CertificationField(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean isMultiValued() {
		return false;
	}

	@Override
	public boolean isRawText() {
		return false;
	}

	@Override
	public boolean isLocalized() {
		return true;
	}

	@Override
	public TextCell createCell(String language, String value, String key) {
		return new TextCell(language, value, key);
	}

	/**
	 * values() returns a new array on each call, so changing the result leaves the enum untouched.
	 */
	public static CertificationField[] allFields() {
		return values();
	}
}
