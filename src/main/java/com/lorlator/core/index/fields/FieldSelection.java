package com.lorlator.core.index.fields;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * The fields of the competency index a search reads back into its hits.
 */
public class FieldSelection {

	private final Set<BIndexField> fields;

	public FieldSelection(final Set<BIndexField> fields) {
		// This is an immutable copy: later changes to the caller's set do not reach it, and null
		// elements are rejected.
		this.fields = ImmutableSet.copyOf(fields);
	}

	public Set<BIndexField> getFields() {
		return fields;
	}
}
