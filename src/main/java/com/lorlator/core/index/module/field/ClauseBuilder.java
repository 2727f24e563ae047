package com.lorlator.core.index.module.field;

import com.google.common.collect.Multimap;
import com.lorlator.appl.search.FieldList;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.query.clause.QueryClause;
import com.lorlator.core.index.query.clause.TermQueryClause;

import java.io.IOException;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanClause.Occur;

/**
 * The clauses of a module search that no single field's indexer adds: the text searched for, the
 * title, the sessions an administrator may see and the languages. Criteria the session index keeps
 * no field for add no clause.
 */
public enum ClauseBuilder {

	/** The searched text, in the title and code of the session. */
	SEARCH_TEXT {
		@Override
		public void buildClauses(final ModuleSearchCriteria criteria, final Multimap<Occur, QueryClause> clauses,
				final ContextManager context) throws ParseException, IOException {
			// The search text comes first. A blank one falls back to the keyword, so either of
			// them may carry the text.
			final String text = StringUtils.defaultIfBlank(criteria.getSearchText(), criteria.getKeyword());
			if (StringUtils.isNotBlank(text)) {
				// The text is required and is looked for in both title and code.
				clauses.put(Occur.MUST, new TermQueryClause(
						new FieldList(new String[] { IndexField.TITLE.getFieldName(), IndexField.CODE.getFieldName() }), text));
			}
		}
	},

	/** The title asked for. */
	TITLE {
		@Override
		public void buildClauses(final ModuleSearchCriteria criteria, final Multimap<Occur, QueryClause> clauses,
				final ContextManager context) {
			if (StringUtils.isNotBlank(criteria.getTitle())) {
				// Added as a field criterion rather than as a clause; the clauses map is left
				// untouched.
				criteria.addFieldCriteria(IndexField.TITLE, criteria.getTitle());
			}
		}
	},

	/** The sessions the administrator's permissions give. */
	PERMITTED_SESSIONS {
		@Override
		public void buildClauses(final ModuleSearchCriteria criteria, final Multimap<Occur, QueryClause> clauses,
				final ContextManager context) {
			// A null scope puts no limit on sessions. An empty scope means no session is
			// permitted, so the search gives no result rather than every session.
			if (criteria.getConnectionScope() != null) {
				if (criteria.getConnectionScope().isEmpty()) {
					criteria.setEmptyResult(true);
				} else {
					criteria.addFieldCriteria(IndexField.SESSION_ID, criteria.getConnectionScope());
				}
			}
		}
	},

	/** The languages asked for. */
	LANGUAGES {
		@Override
		public void buildClauses(final ModuleSearchCriteria criteria, final Multimap<Occur, QueryClause> clauses,
				final ContextManager context) {
			// Null or empty languages add no criterion.
			if (CollectionUtils.isNotEmpty(criteria.getLanguages())) {
				criteria.addFieldCriteria(IndexField.LANGUAGE, criteria.getLanguages());
			}
		}
	};

	/** Adds the clauses (or field criteria) of the search criteria this builder looks after. */
	public abstract void buildClauses(ModuleSearchCriteria criteria, Multimap<Occur, QueryClause> clauses,
			ContextManager context) throws ParseException, IOException;
}
