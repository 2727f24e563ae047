/*
 * Query filter that, when run, asks the search index to reindex the transcript type for one text
 * value; toString wraps that text in the prefix and postfix constants.
 */
package com.lorlator.core.index.transcript;

import com.lorlator.appl.index.SearchIndex;
import com.lorlator.core.index.IndexType;

public class TranscriptTextFilter extends QueryFilter {

	private final String text;

	public TranscriptTextFilter(String text) {
		this.text = text;
	}

	@Override
	public void applyTo(SearchIndex builder) {
		builder.reindex(IndexType.TRANSCRIPT, this.text);
	}


	@Override
	public String toString() {
		return prefix + text + postfix;
	}

	private static final String prefix =  "";
	private static final String postfix = "";
}
