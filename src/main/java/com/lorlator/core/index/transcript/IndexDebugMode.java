package com.lorlator.core.index.transcript;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Which fields of the transcript index a search loads into its entries.
 */
public enum IndexDebugMode {

	/** Every field. */
	DEBUG(EnumSet.allOf(IndexField.class)),

	/** What counting the registrations of users reads: the entry and its visibility. */
	REGISTRATION_COUNT(EnumSet.of(IndexField.TRANSCRIPT_ID, IndexField.VISIBLE));

	private final Set<IndexField> fields;

	IndexDebugMode(final Set<IndexField> fields) {
		// A read-only view, so callers cannot change which fields a mode loads.
		this.fields = Collections.unmodifiableSet(fields);
	}

	public Set<IndexField> getFields() {
		return fields;
	}
}
