/*
 * Defines the hooks that every learning-object index module fills in. populateResult is required.
 * addCriteria, matchesHighlight and populateRequest default to doing nothing or returning false,
 * and isFacetable defaults to false. The module also records whether the IndexFlags base has
 * marked it initialized.
 */
package com.lorlator.core.index.module;

import com.google.common.collect.Multimap;
import com.lorlator.appl.GenericAttributeApplier;
import com.lorlator.core.index.IndexFlags;
import com.lorlator.core.index.ordinal.indexed.IndexedField;
import com.lorlator.dao.binders.CourseLabel;

import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.highlight.Highlighter;

/**
 * Base class for the modules that index a learning object and add its query
 * criteria and result values.
 */
public abstract class LearningObjectIndexModule extends
		IndexFlags<LearningObjectField, IndexedLearningObject, LearningObjectSearchResult> {
	/**
	 * Starts false and only markInitialized sets it; nothing here resets it.
	 */
	private boolean initialized = false;

	public abstract void populateResult(LearningObjectSearchResult result,
			GenericAttributeApplier<LearningObjectField, CourseLabel, LearningObjectSearchResult> indexedRequest,
			CourseLabel dto);

	/**
	 * Modules that filter on a field override this; the default adds no criteria.
	 */
	public void addCriteria(LearningObjectSearchRequest request,
			Multimap<Occur, IndexedField> criteria) {
		// nothing
	}

	public boolean matchesHighlight(CourseLabel dto, String indexFieldName,
			Highlighter highlighter, String text) {
		return false; // most fields don't highlight (Override that do)
	}

	public void populateRequest(
			CourseLabel dto,
			GenericAttributeApplier<LearningObjectField, CourseLabel, LearningObjectSearchResult> indexedRequest,
			String isoCode) {
		// no-op
	}

	public boolean isInitialized() {
		return initialized;
	}

	public boolean isFacetable() {
		return false;
	}

	/**
	 * Overrides the IndexFlags hook, so isInitialized reports true from then on.
	 */
	@Override
	protected void markInitialized() {
		initialized = true;
	}
}
