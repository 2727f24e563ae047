package com.lorlator.core.index.module.field;

import com.lorlator.core.ContextManager;
import com.lorlator.view.component.table.ColumnSorting;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.lucene.search.SortField;
import org.apache.solr.client.solrj.SolrQuery.SortClause;

/**
 * The orders a module search can be sorted by.
 */
public enum OrdinalSentinel {
	DEFAULT,
	MODULE_TITLE,
	INDEX_ORDER;

	/** Ordinal of a term that has none: it sorts after all others. */
	public static final Integer MISSING = Integer.MAX_VALUE;

	/** The sort field of the module title. */
	private static final String TITLE_SORT_FIELD = "title_sort";

	/** The sort field of the module key, which the weights of a search are given for. */
	private static final String KEY_SORT_FIELD = "id_sort";

	/** The relevance of a result to the searched text, for Solr. */
	private static final String SCORE_FIELD = "score";

	/**
	 * The Lucene sort of this order: the index order, or the title; by default first by the weights
	 * given (if any), then by relevance when text is searched for, then by title.
	 */
	public SortField[] toSortFields(final ContextManager context, final ColumnSorting sorting,
			final Map<String, Integer> weights, final boolean relevance) {
		// The direction applies to the weights and the title only. Relevance always sorts best
		// first, and index order ignores the direction.
		final boolean reverse = sorting == ColumnSorting.DESC;
		final List<SortField> fields = new ArrayList<SortField>();
		if (this == INDEX_ORDER) {
			// Document order only, with no title to break ties.
			fields.add(SortField.FIELD_DOC);
		} else {
			if (this == DEFAULT) {
				// Weights are used only when given; null skips sorting by key.
				if (weights != null) {
					fields.add(new SortField(KEY_SORT_FIELD, new OrdinalComparatorSource(new SortContext(), weights), reverse));
				}
				if (relevance) {
					fields.add(SortField.FIELD_SCORE);
				}
			}
			// The title ends every order other than index order, breaking the ties left by weights
			// and relevance.
			fields.add(new SortField(TITLE_SORT_FIELD, SortField.Type.STRING, reverse));
		}
		return fields.toArray(new SortField[fields.size()]);
	}

	/**
	 * The Solr sort of this order, as {@link #toSortFields}; Solr keeps no weights, and its index order
	 * is no sort at all.
	 */
	public List<SortClause> toSortClauses(final ColumnSorting sorting, final boolean relevance) {
		final List<SortClause> clauses = new ArrayList<SortClause>();
		// Index order adds no clause and leaves the order to Solr.
		if (this != INDEX_ORDER) {
			if (this == DEFAULT && relevance) {
				// Relevance comes first and always descends, whatever direction is asked.
				clauses.add(SortClause.desc(SCORE_FIELD));
			}
			clauses.add(sorting == ColumnSorting.DESC ? SortClause.desc(TITLE_SORT_FIELD) : SortClause.asc(TITLE_SORT_FIELD));
		}
		return clauses;
	}
}
