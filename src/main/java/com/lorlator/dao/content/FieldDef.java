package com.lorlator.dao.content;

/**
 * A field of a localized content item: its values are kept per language, and a nested field
 * holds values of its own beneath each value.
 */
public interface FieldDef {

	/** Whether the field holds nested values. */
	boolean isNested();

	/** The name the field's values are kept under. */
	String getName();

	/** Whether the field's values are kept exactly as given, untrimmed. */
	default boolean isTranslatable() {
		// By default values are trimmed; a field returns true to keep them as given.
		return false;
	}

	/** The entry holding one value of the field for the item of the given name. */
	default ValueEntry createEntry(String name, String value, String language) {
		// The default entry; a field may override this to build its own.
		return new ValueEntry(name, value, language);
	}
}
