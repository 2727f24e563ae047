/*
 * Base of the competency field handlers. Each subclass names its BIndexField through field() and
 * fills results through applyValue. Highlight matching, text application and query clauses default
 * to doing nothing, so a subclass overrides only what it supports. A static initialized flag,
 * shared by all subclasses, is read by CompetencySearcher and DescriptionField.
 */
package com.lorlator.core.index.fields;

import com.google.common.collect.Multimap;
import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.appl.reminder.search.SearchRequest;
import com.lorlator.core.index.IndexFieldBase;
import com.lorlator.core.index.query.clause.QueryClause;
import com.lorlator.dao.binding.Competency;

import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.highlight.Highlighter;

public abstract class IndexField extends IndexFieldBase<BIndexField, IndexedCompetency, CompetencyItem> {

	/**
	 * Static, so one value is shared by every IndexField subclass instead of each field having its
	 * own. It changes only through setInitialized.
	 */
	private static boolean initialized;

	public abstract void applyValue(CompetencyItem target, ObjectResultPopulator<BIndexField, Competency, CompetencyItem> populator,
			Competency record);

	public boolean matchesHighlight(final Competency setDesc, final String query, final Highlighter highlighter, String normalizedQuery) {
		return false;
	}

	public void applyWithText(Competency record, ObjectResultPopulator<BIndexField, Competency, CompetencyItem> populator,
			final String normalizedQuery) {
		// DoNothing
	}

	protected abstract BIndexField field();

	public void addQueryClauses(final SearchRequest searchRequest, Multimap<BooleanClause.Occur, QueryClause> queryCollector) {
	}
	
	public boolean isHighlightable() {
		return false;
	}
	
	public static void setInitialized(boolean initialized) {
		IndexField.initialized = initialized;
	}

	public static boolean isInitialized() {
		return IndexField.initialized;
	}

	/**
	 * The plain negation of isInitialized: true until setInitialized(true) has been called.
	 */
	public static boolean needsInit() {
		if (!isInitialized()) {
			return true;
		}

		return false;
	}
	
	static {
		if (!IndexField.needsInit()) {
			setInitialized(true);
		}
	}
}
