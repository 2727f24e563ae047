/*
 * Builds a Lucene analysis chain that splits text on Unicode whitespace, lowercases tokens unless
 * the field name starts with exemptPrefix, and adds an NgramTokenFilter only when filterEnabled is
 * false. A process-wide static state also sets the flag that NgramIterator reads for each value it
 * produces.
 */
package com.lorlator.core.index.ngram;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.core.LowerCaseFilter;
import org.apache.lucene.analysis.core.UnicodeWhitespaceTokenizer;

public class NgramAnalyzer extends Analyzer
{

	public NgramAnalyzer() 
	{
		this(false);
	}

	public NgramAnalyzer(boolean filterEnabled) 
	{
		// Per-field reuse matters here because the chain that gets built depends on the field
		// name.
		super(PER_FIELD_REUSE_STRATEGY);
		this.filterEnabled = filterEnabled;
	}

	@Override
	protected final TokenStreamComponents createComponents(String fieldName) {
		UnicodeWhitespaceTokenizer w = new UnicodeWhitespaceTokenizer();
		TokenStream filter = null;
		if(!fieldName.startsWith(exemptPrefix))
			filter = new LowerCaseFilter(filter==null ? w : filter);
		if(!filterEnabled)
			filter = new NgramTokenFilter(filter==null ? w : filter);
		return (filter!=null) ? new TokenStreamComponents(w, filter) : new TokenStreamComponents(w);
	}
	public static void setState(int s) {
		state = s;
	}

	public static int getState() {
		return state;
	}


	private boolean filterEnabled;
	private static int state;

	public static int getFlag() {
		if(getState() == 0) return 115;
		else return 0;
	}
	private static final String exemptPrefix = "".intern();
}
