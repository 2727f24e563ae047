package com.lorlator.appl.reminder.search;

import com.lorlator.core.index.fields.BIndexField;
import com.lorlator.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * A search of the competency index: the competency model searched in (none: all models) and the
 * exact-value filters the index fields add for it.
 */
public class SearchRequest {

	/**
	 * Null means the search spans all competency models.
	 */
	private Integer modelId;
	private final List<Pair<BIndexField, String>> fieldFilters = new ArrayList<>();

	public Integer getModelId() {
		return modelId;
	}

	public void setModelId(Integer modelId) {
		this.modelId = modelId;
	}

	/** Keeps only the competencies whose field holds the value. */
	public void addFilter(BIndexField field, String value) {
		// Filters are kept in the order added, and the same field may be added more than once.
		fieldFilters.add(new Pair<>(field, value));
	}

	public List<Pair<BIndexField, String>> getFieldFilters() {
		// Returns the list itself, so filters added through it count as well.
		return fieldFilters;
	}
}
