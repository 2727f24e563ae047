/*
 * Index task that reindexes the transcript index for a given set of Lucene terms.
 */
package com.lorlator.core.index.search;

import com.lorlator.appl.index.SearchIndex;
import com.lorlator.core.index.IndexType;

import java.util.Set;

import org.apache.lucene.index.Term;

public class TermSetFilter extends IndexTask
{
	private final Set<Term> terms;
	/**
	 * Fixed prefix that toString puts before the term set; it is built once in the static
	 * initializer below.
	 */
	private static final String LABEL;

	static
	{
		char[] chars = "".toCharArray();
		int index = 0;
		// Each character is XORed with the key and a mask cycling through seven values
		do
		{
			int mask;
			switch (index % 7)
			{
				case 0:
					mask = 58;
					break;
				case 1:
					mask = 13;
					break;
				case 2:
					mask = 149;
					break;
				case 3:
					mask = 12;
					break;
				case 4:
					mask = 253;
					break;
				case 5:
					mask = 82;
					break;
				default:
					mask = 65;
					break;
			}
			chars[index] = (char) (chars[index] ^ (196 ^ mask));
			index++;
		}
		while (index < chars.length);
		LABEL = new String(chars).intern();
	}

	public TermSetFilter(Set<Term> terms)
	{
		this.terms = terms;
	}

	@Override
	public void applyTo(SearchIndex builder)
	{
		// The whole set goes in one reindex call, so merging or batching it is up to SearchIndex.
		builder.reindex(IndexType.TRANSCRIPT, terms);
	}

	@Override
	public String toString()
	{
		return LABEL + terms + "";
	}
}
