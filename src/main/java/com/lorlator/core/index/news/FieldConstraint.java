package com.lorlator.core.index.news;

import com.google.common.collect.Multimap;
import com.lorlator.core.index.query.clause.CompositeClause;
import com.lorlator.core.index.query.clause.QueryClause;
import com.lorlator.core.index.query.clause.TermQueryClause;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.MultiFieldQueryParser;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.TermQuery;

/**
 * The conditions of a news search that belong to no single field.
 */
public enum FieldConstraint {

	/** The text searched for, in the titles and teasers. */
	KEYWORD {
		@Override
		public void addQueryClauses(final SearchParams search, final Multimap<Occur, QueryClause> clauses) {
			final String text = search.getQueryText();
			// Null or blank text adds no clause, so the search is not narrowed by keyword.
			if (StringUtils.isNotBlank(text)) {
				// A new parser over title and teaser for each search; the text is parsed only when
				// the clause becomes a query.
				final MultiFieldQueryParser parser = new MultiFieldQueryParser(
						new String[] { DIndexField.TITLE.getFieldName(), DIndexField.TEASER.getFieldName() }, new StandardAnalyzer());
				clauses.put(Occur.MUST, new TermQueryClause(parser, text));
			}
		}
	},

	/** The languages searched in: news with a bundle in one of them. */
	BUNDLES {
		@Override
		public void addQueryClauses(final SearchParams search, final Multimap<Occur, QueryClause> clauses) {
			final List<String> bundles = search.getBundles();
			// A null or empty list adds no filter, so news in every language matches.
			if (bundles != null && !bundles.isEmpty()) {
				final CompositeClause anyBundle = new CompositeClause();
				for (final String bundle : bundles) {
					// The languages are optional clauses of one composite; as a FILTER it requires
					// at least one of them and adds nothing to the score.
					anyBundle.add((indexManager, searchers) -> new TermQuery(new Term(DIndexField.LANGUAGE.getFieldName(), bundle)), Occur.SHOULD);
				}
				clauses.put(Occur.FILTER, anyBundle);
			}
		}
	};

	/** Adds the clauses of this condition; none when the search does not set it. */
	public abstract void addQueryClauses(SearchParams search, Multimap<Occur, QueryClause> clauses);
}
