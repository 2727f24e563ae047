/*
 * Query filter that, when run, reindexes the transcript index for the held set of Lucene terms,
 * kept by reference as passed in.
 */
package com.lorlator.core.index.transcript;

import com.lorlator.appl.index.SearchIndex;
import com.lorlator.core.index.IndexType;

import java.util.Set;

import org.apache.lucene.index.Term;

public class TermSetFilter extends QueryFilter {

	private final Set<Term> terms;

	public TermSetFilter(Set<Term> terms) {
		this.terms = terms;
	}

	@Override
	public void applyTo(SearchIndex builder) {
		builder.reindex(IndexType.TRANSCRIPT, this.terms);
	}

	@Override
	public String toString() {
		return prefix + terms + postfix;
	}

	private static final String prefix =  "";
	private static final String postfix = "";
}
