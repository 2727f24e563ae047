/*
 * Turns the user's search text into a Lucene query, using the parser passed in with it. Which
 * fields and analyzer are searched depends on how that parser was set up.
 */
package com.lorlator.core.index.query.clause;

import com.lorlator.core.index.IndexManager;
import com.lorlator.core.index.IndexType;

import java.util.Map;
import java.util.function.Supplier;

import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;

/**
 * The text a user searched for, read by a query parser over the fields searched.
 */
public class TermQueryClause implements QueryClause {

	private final QueryParser parser;
	private final String text;

	public TermQueryClause(final QueryParser parser, final String text) {
		this.parser = parser;
		this.text = text;
	}

	@Override
	public Query toQuery(final IndexManager indexManager, final Map<IndexType, Supplier<IndexSearcher>> searchers) {
		try {
			// The text is parsed again on each call, and nothing is cached.
			return parser.parse(text);
		} catch (final ParseException e) {
			// ParseException is checked and toQuery declares none, so it is wrapped as an
			// unchecked exception. The message carries the text.
			throw new IllegalArgumentException("Search text cannot be parsed: " + text, e);
		}
	}

	@Override
	public String toString() {
		// The raw text, so a composite's printed form shows it as the user typed it.
		return text;
	}
}
