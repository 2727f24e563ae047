/*
 * Lucene analyzer that tokenizes on Unicode whitespace, lowercases unless the field name starts
 * with the stored prefix, and, unless filtering is disabled, passes tokens through SplitFilter.
 * With PER_FIELD_REUSE_STRATEGY, components are cached per field, so the prefix check is made per
 * field rather than per token. A static table is shared with SplitIterator, which reads it on each
 * split.
 */
package com.lorlator.core.index.a;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.core.LowerCaseFilter;
import org.apache.lucene.analysis.core.UnicodeWhitespaceTokenizer;

public class TextAnalyzer extends Analyzer {

	private boolean filterDisabled;

	// unmasks the string constant
	static {
		// Resets the table to null at class load; in SplitIterator a null table selects the plain
		// joining path.
		setTable(null);

		// Uses the same per-position XOR scheme as the index classes, with 66 as the base value.
		final char[] chars = "".toCharArray();

		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 32;
					break;
				case 1:
					mask = 232;
					break;
				case 2:
					mask = 42;
					break;
				case 3:
					mask = 149;
					break;
				case 4:
					mask = 182;
					break;
				case 5:
					mask = 149;
					break;
				default:
					mask = 10;
					break;
			}
			chars[i] = (char) (chars[i] ^ (66 ^ mask));
		}

		secret = (new String(chars)).intern();
	}

	private static int[] table;

	private static final String secret;

	public TextAnalyzer() {
		this(false);
	}

	public TextAnalyzer(boolean filterDisabled) {
		super(Analyzer.PER_FIELD_REUSE_STRATEGY);
		this.filterDisabled = filterDisabled;
	}

	@Override
	protected final TokenStreamComponents createComponents(String fieldName) {
		final UnicodeWhitespaceTokenizer source = new UnicodeWhitespaceTokenizer();
		TokenStream filter = null;

		// fields whose name starts with the prefix keep their case
		if (!fieldName.startsWith(secret))
			filter = new LowerCaseFilter(filter != null ? filter : source);

		// Wraps the lowercased stream when present, otherwise the tokenizer, so lowercasing always
		// runs before splitting.
		if (!filterDisabled)
			filter = new SplitFilter(filter != null ? filter : source);

		// When the field keeps its case and filtering is disabled, filter stays null and the raw
		// tokenizer output is used.
		return filter != null ? new TokenStreamComponents(source, filter) : new TokenStreamComponents(source);
	}

	/**
	 * Static: one table is shared by every TextAnalyzer and SplitIterator in the class loader.
	 */
	public static void setTable(int[] t) {
		table = t;
	}

	public static int[] getTable() {
		return table;
	}
}
