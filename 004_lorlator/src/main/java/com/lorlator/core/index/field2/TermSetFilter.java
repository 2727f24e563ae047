/*
 * Query filter that reindexes the transcript index for a fixed set of Lucene terms when it runs
 * with a search index present; the inherited clauses open afterwards. In toString, the label from
 * decode comes before the terms.
 */
package com.lorlator.core.index.field2;

import java.util.Set;

import com.lorlator.appl.index.SearchIndex;
import com.lorlator.core.index.IndexType;
import org.apache.lucene.index.Term;

public class TermSetFilter extends QueryFilter {	
	
	/**
	 * Kept by reference, so later changes to the caller's set reach applyTo.
	 */
	private final Set<Term> terms;
	
	private static final String label = decode("");
	
	public TermSetFilter(Set<Term> terms) {
		this.terms = terms;
	}
	
	/** Reverses the XOR encoding of the stored label text */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 230;
					break;
				case 1:
					mask = 254;
					break;
				case 2:
					mask = 65;
					break;
				case 3:
					mask = 100;
					break;
				case 4:
					mask = 251;
					break;
				case 5:
					mask = 68;
					break;
				default:
					mask = 181;
					break;
			}
			chars[i] = (char) (chars[i] ^ (66 ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	@Override
	public void applyTo(SearchIndex session) {
		// QueryFilter.execute calls this only when the context has a search index.
		session.reindex(IndexType.TRANSCRIPT, terms);
	}

	@Override
	public String toString() {
		return label + terms + "";
	}
}
