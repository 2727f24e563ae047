package com.lorlator.dao.content;

/**
 * The fields of a certification's language bundle, one value each.
 */
public enum CertificationField implements FieldDef {
	TITLE("title"),
	DESCRIPTION("description"),
	SUMMARY("summary");

	private final String name;

	CertificationField(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean isNested() {
		return false;
	}

	/** Every field. */
	public static CertificationField[] fields() {
		// values() returns a new array each call, so callers may change it freely.
		return values();
	}
}
