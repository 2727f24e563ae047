package com.lorlator.core.index.news;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * The fields a news search reads back into its hits.
 */
public enum SortOrder {

	/** Every field of the news index, as the news API returns them. */
	API(ImmutableSet.copyOf(DIndexField.values()));

	/**
	 * Holds every DIndexField constant in declaration order; a new constant is included without
	 * changes here.
	 */
	private final Set<DIndexField> fields;

	SortOrder(final Set<DIndexField> fields) {
		this.fields = fields;
	}

	public Set<DIndexField> fields() {
		return fields;
	}
}
