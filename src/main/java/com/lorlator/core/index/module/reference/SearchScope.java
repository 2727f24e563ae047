package com.lorlator.core.index.module.reference;

import java.util.EnumSet;
import java.util.Set;

/**
 * The fields a reference resource search reads back into its hits.
 */
public enum SearchScope {

	/** Every field of the reference resource index, for the search across all content. */
	UNIVERSAL_SEARCH(EnumSet.allOf(FieldName.class));

	private final Set<FieldName> fields;

	SearchScope(final Set<FieldName> fields) {
		// The set is kept as given, and getFields hands out that same set.
		this.fields = fields;
	}

	public Set<FieldName> getFields() {
		return fields;
	}
}
