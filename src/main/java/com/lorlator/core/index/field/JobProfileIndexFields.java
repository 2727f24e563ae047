package com.lorlator.core.index.field;

import com.google.common.collect.Multimap;
import com.lorlator.core.index.query.clause.CompositeClause;
import com.lorlator.core.index.query.clause.QueryClause;
import com.lorlator.core.index.query.clause.TermQueryClause;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.MultiFieldQueryParser;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.TermQuery;

/**
 * The conditions of a job profile search that belong to no single field.
 */
public enum JobProfileIndexFields {

	/** The text searched for, in the titles, descriptions and codes. */
	KEYWORD {
		@Override
		public void addFilters(final JobProfileSearchRequest request, final Multimap<Occur, QueryClause> filterFields) {
			final String text = request.getQueryText();
			// Blank text adds no clause.
			if (StringUtils.isNotBlank(text)) {
				// The text is parsed by the standard analyser over title, description and code, so
				// a term found in any of them matches.
				final MultiFieldQueryParser parser = new MultiFieldQueryParser(new String[] { CIndexField.TITLE.getFieldName(),
						CIndexField.DESCRIPTION.getFieldName(), CIndexField.CODE.getFieldName() }, new StandardAnalyzer());
				// MUST means every hit has to match the text.
				filterFields.put(Occur.MUST, new TermQueryClause(parser, text));
			}
		}
	},

	/** A restricted search finds only the profiles of the ids it is given. */
	FILTER_VALUES {
		@Override
		public void addFilters(final JobProfileSearchRequest request, final Multimap<Occur, QueryClause> filterFields) {
			final Collection<String> ids = request.getFilterValues();
			// An unrestricted request, or one with no id collection, adds no id condition.
			if (!request.isUnrestricted() && ids != null) {
				final CompositeClause anyId = new CompositeClause();
				for (final String id : ids) {
					// Each id is an optional term, so matching any one of them is enough.
					anyId.add((indexManager, searchers) -> new TermQuery(new Term(CIndexField.ID.getFieldName(), id)), Occur.SHOULD);
				}
				// As a FILTER clause the ids narrow the hits without changing their scores.
				filterFields.put(Occur.FILTER, anyId);
			}
		}
	};

	/** Adds the clauses of this condition; none when the request does not set it. */
	public abstract void addFilters(JobProfileSearchRequest request, Multimap<Occur, QueryClause> filterFields);
}
