package com.lorlator.core.index.field;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * The fields a job profile search reads back into its hits.
 */
public enum SearchMode {

	/** Every field of the job profile index, as the job profile API returns them. */
	API(ImmutableSet.copyOf(CIndexField.values()));

	/**
	 * This is an immutable copy, taken when the enum is loaded. It keeps the order of
	 * CIndexField.values(), and callers cannot change it.
	 */
	private final Set<CIndexField> indexFields;

	SearchMode(final Set<CIndexField> indexFields) {
		this.indexFields = indexFields;
	}

	public Set<CIndexField> getIndexFields() {
		return indexFields;
	}
}
