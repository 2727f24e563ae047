/*
 * Builds one Lucene boolean query from clauses added in order, each paired with its Occur, and
 * prints them the same way. The clause and occur lists grow together, so entry i of one always
 * belongs with entry i of the other.
 */
package com.lorlator.core.index.query.clause;

import com.lorlator.core.index.IndexManager;
import com.lorlator.core.index.IndexType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;

/**
 * Clauses joined into one boolean query, each with how it must occur.
 */
public class CompositeClause implements QueryClause {

	/**
	 * Kept in step with occurs, index by index. Only add appends to either list.
	 */
	private final List<QueryClause> clauses = new ArrayList<QueryClause>();
	private final List<Occur> occurs = new ArrayList<Occur>();

	/**
	 * Returns this, so calls can be chained. The same clause may be added more than once.
	 */
	public CompositeClause add(final QueryClause clause, final Occur occur) {
		clauses.add(clause);
		occurs.add(occur);
		return this;
	}

	/**
	 * Same as add.
	 */
	public CompositeClause addClause(final QueryClause clause, final Occur occur) {
		return add(clause, occur);
	}

	@Override
	public Query toQuery(final IndexManager indexManager, final Map<IndexType, Supplier<IndexSearcher>> searchers) {
		final BooleanQuery.Builder builder = new BooleanQuery.Builder();
		for (int i = 0; i < clauses.size(); i++) {
			// Each child is built with the same index manager and searchers. With no clauses, the
			// builder gets nothing and the query has no clauses.
			builder.add(clauses.get(i).toQuery(indexManager, searchers), occurs.get(i));
		}
		return builder.build();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < clauses.size(); i++) {
			if (i > 0) {
				sb.append(' ');
			}
			// Occur prints as its Lucene prefix, for example MUST as "+" and MUST_NOT as "-". So
			// MUST "a" then MUST_NOT "b" prints "+a -b".
			sb.append(occurs.get(i)).append(clauses.get(i));
		}
		return sb.toString();
	}
}
