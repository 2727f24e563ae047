package com.lorlator.appl;

import org.apache.lucene.queryparser.classic.QueryParserBase;

/**
 * Base of the searchers over a Lucene index.
 */
public abstract class AbstractSearcher2 {

	/** The text with the characters of the query syntax escaped, so that it is searched as it stands. */
	public static String escape(final String text) {
		return QueryParserBase.escape(text);
	}
}
