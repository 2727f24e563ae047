package com.lorlator.core.index.analysis;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.core.LowerCaseFilter;
import org.apache.lucene.analysis.core.UnicodeWhitespaceTokenizer;

/**
 * An {@link Analyzer} that splits text on Unicode whitespace, lower-cases it
 * unless the field name starts with the prefix, and passes it through
 * {@link CjkFilter} unless constructed with {@code true}.
 */
public class CjkAnalyzer extends Analyzer {

	public CjkAnalyzer() {
		this(false);
	}

	public CjkAnalyzer(boolean bigram) {
		super(PER_FIELD_REUSE_STRATEGY);
		this.bigrams = bigram;
	}

	@Override
	protected final TokenStreamComponents createComponents(String fieldName) {
		Tokenizer src = new UnicodeWhitespaceTokenizer();
		TokenStream tok = null;
		if (!fieldName.startsWith(prefix))
			tok = new LowerCaseFilter(tok != null ? tok : src);
		if (!bigrams)
			tok = new CjkFilter(tok != null ? tok : src);

		return tok != null ? new TokenStreamComponents(src, tok) :
			new TokenStreamComponents(src);
	}

	public static void setSeparator(String separator) {
		CjkAnalyzer.separator = separator;
	}
	public static String getSeparator() {
		return separator;
	}

	/**
	 * Decodes a string stored XOR-masked in the class file.
	 */
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
				case 0:
					key = 136;
					break;
				case 1:
					key = 84;
					break;
				case 2:
					key = 244;
					break;
				case 3:
					key = 138;
					break;
				case 4:
					key = 12;
					break;
				case 5:
					key = 16;
					break;
				default:
					key = 30;
					break;
			}
			chars[i] = (char) (chars[i] ^ (96 ^ key));
		}
		return new String(chars).intern();
	}

	private boolean bigrams;
	private static String separator;
	private static final String prefix;
	static {
		setSeparator("");
		prefix = decode("");
	}
}
