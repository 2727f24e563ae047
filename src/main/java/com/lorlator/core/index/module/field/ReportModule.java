package com.lorlator.core.index.module.field;

import java.util.EnumSet;
import java.util.Set;

/**
 * The fields of the learning module index a search reads back for a report or page.
 */
public enum ReportModule {

	/** The sessions an instructor teaches. */
	IS_INSTRUCTOR(EnumSet.allOf(IndexField.class)),

	/** The sessions of the teach review report. */
	TEACH_REVIEW(EnumSet.allOf(IndexField.class));

	private final Set<IndexField> fields;

	/**
	 * The set is kept as given, not copied.
	 */
	ReportModule(final Set<IndexField> fields) {
		this.fields = fields;
	}

	/** The fields the search reads back. */
	public Set<IndexField> getFields() {
		// This returns the set itself, a mutable EnumSet, so a caller's change alters the constant
		// for every later search.
		return fields;
	}

	/** Whether the search reads the field back. */
	public boolean contains(final IndexField field) {
		return fields.contains(field);
	}
}
