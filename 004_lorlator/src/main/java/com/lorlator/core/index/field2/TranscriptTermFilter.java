/*
 * Query filter that reindexes the transcript index for a single text value when it runs; toString
 * gives the decoded label followed by the text.
 */
package com.lorlator.core.index.field2;

import com.lorlator.appl.index.SearchIndex;
import com.lorlator.core.index.IndexType;

public class TranscriptTermFilter extends QueryFilter {
	
	/**
	 * Passed to reindex unchanged, and null is not checked here.
	 */
	private final String text;
	
	private static final String label = decode("");
	
	public TranscriptTermFilter(String text) {
		this.text = text;
	}
	
	/** Reverses the XOR encoding of the stored label text */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 34;
					break;
				case 1:
					mask = 238;
					break;
				case 2:
					mask = 234;
					break;
				case 3:
					mask = 8;
					break;
				case 4:
					mask = 130;
					break;
				case 5:
					mask = 220;
					break;
				default:
					mask = 233;
					break;
			}
			chars[i] = (char) (chars[i] ^ (207 ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
	
	@Override
	public void applyTo(SearchIndex session) {
		// Reached only through QueryFilter.execute when a search index exists; the clauses open
		// afterwards whether or not this ran.
		session.reindex(IndexType.TRANSCRIPT, text);
	}

	@Override
	public String toString() {
		return label + text + "";
	}
}
