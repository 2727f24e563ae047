package com.lorlator.dao.content;

/**
 * A field of a localized content item: its values are kept per language, and a nested field
 * holds values of its own beneath each value.
 */
public interface FieldDef {

	/** Whether the field holds nested values. */
	boolean isNested();
}
