package com.lorlator.core.index.module.reference;

import com.google.common.collect.Multimap;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.query.clause.QueryClause;
import com.lorlator.core.index.query.clause.TermQueryClause;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.queryparser.classic.MultiFieldQueryParser;
import org.apache.lucene.search.BooleanClause.Occur;

/**
 * The conditions of a reference resource search that belong to no single field.
 */
public enum QueryClauseType {

	/** The text searched for, in the names, contents and display ids. */
	KEYWORD {
		@Override
		public void addClauses(final ContextManager context, final ReferenceSearchRequest request,
				final Multimap<Occur, QueryClause> clauses) {
			final String text = request.getText();
			if (StringUtils.isNotBlank(text)) {
				// The text is parsed against the analysed text fields with the standard analyser,
				// so it is split into words and lowercased rather than matched as one exact term.
				final MultiFieldQueryParser parser = new MultiFieldQueryParser(new String[] { FieldName.NAME.getTextFieldName(),
						FieldName.CONTENT.getTextFieldName(), FieldName.DISPLAY_LEARNING_ID.getTextFieldName() }, new StandardAnalyzer());
				// Required. A blank text adds nothing, leaving the other clauses to limit the
				// search.
				clauses.put(Occur.MUST, new TermQueryClause(parser, text));
			}
		}
	};

	/** Adds the clauses of this condition; none when the request does not set it. */
	public abstract void addClauses(ContextManager context, ReferenceSearchRequest request, Multimap<Occur, QueryClause> clauses);
}
