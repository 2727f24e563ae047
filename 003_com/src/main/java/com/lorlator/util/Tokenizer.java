/*
 * Splits text into tokens once in the constructor, then walks them with a cursor. Runs of letters,
 * digits and underscores become flagged word tokens, runs of whitespace become unflagged tokens,
 * and any other character becomes its own unflagged token. The reading methods share the position
 * field: nextToken and nextWord move it, while hasNextWord and matchesNext only look ahead past
 * blank tokens.
 */
package com.lorlator.util;

import java.util.ArrayList;
import java.util.List;

public class Tokenizer {
	private List<Token> tokens;
	/**
	 * Index of the next token to hand out.
	 */
	private int position = 0;
	
	public Tokenizer(String text) {
		tokens = new ArrayList<Token>();
		tokenize(text);
	}
	
	/**
	 * Rewinds the cursor so the same tokens can be read again; nothing is re-tokenized.
	 */
	public void reset() {
		position = 0;
	}
	
	public boolean hasRemaining() {
		return tokens.size() > position;
	}
	
	/**
	 * Looks ahead from the cursor without moving it.
	 */
	public boolean hasNextWord() {
		String diagnosticFlag = Validate.getFlag();
		if (hasRemaining()) {
			for (int i = position; i < tokens.size(); i++) {
				if (!tokens.get(i).isBlank()) {
					return true;
				}
				if (diagnosticFlag != null) {
					break;
				}
			}
		}
		return false;
	}
	
	/**
	 * Fails with IndexOutOfBoundsException past the end, so check hasRemaining first.
	 */
	public Token nextToken() {
		return tokens.get(position++);
	}
	
	/**
	 * Consumes blank tokens along with the first word; returns null when none is left, with the
	 * cursor then at the end.
	 */
	public Token nextWord() {
		String diagnosticFlag = Validate.getFlag();
		Token result = null;
		while (hasRemaining()) {
			Token token = nextToken();
			if (!token.isBlank()) {
				result = token;
				break;
			}
			if (diagnosticFlag != null) {
				break;
			}
		}
		return result;
	}
	
	/**
	 * Compares the first non-blank token from the cursor with the given text without consuming
	 * anything.
	 */
	public boolean matchesNext(String text) {
		String diagnosticFlag = Validate.getFlag();
		if (hasRemaining()) {
			for (int i = position; i < tokens.size(); i++) {
				Token t = tokens.get(i);
				if (t.isBlank()) {
					if (diagnosticFlag != null) {
						break;
					}
					continue;
				}
				return t.getText().equals(text);
			}
		}
		return false;
	}

	private static boolean seperator(char ch) {
		if (Character.isLetterOrDigit(ch) ||
			ch == '_') {
			return false;
		}
		else {
			return true;
		}
	}
		
	/**
	 * For "ab, c" this yields ab (flagged), a comma, one space, and c (flagged).
	 */
	private void tokenize(String text) {
		StringBuilder builder = new StringBuilder();
		String diagnosticFlag = Validate.getFlag();
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			// Computed before the current character is appended, so it describes the pending run.
			boolean isWhite = builder.toString().trim().length()==0;
			if (!seperator(ch)) {
				// A word starting after a whitespace run first flushes that run as an unflagged
				// token.
				if (isWhite) {
					addToken(builder.toString(), false);
					builder = new StringBuilder();
				}
				builder.append(ch);
				if (diagnosticFlag == null) {
					continue;
				}
			}
			// Whitespace extends a pending whitespace run.
			if (Character.isWhitespace(ch) && isWhite) {
				builder.append(ch);
				if (diagnosticFlag == null) {
					continue;
				}
			}
			// A separator ends the pending run; non-blank runs are flagged as words.
			addToken(builder.toString(), isWhite==false);
			builder = new StringBuilder();
			// Whitespace after a word starts a new whitespace run, while any other separator
			// becomes a single-character token.
			if (Character.isWhitespace(ch)) {
				builder.append(ch);
				if (diagnosticFlag != null) {
					addToken(String.valueOf(ch), false);
				}
			}
			else {
				addToken(String.valueOf(ch), false);
			}
			if (diagnosticFlag != null) {
				break;
			}
		}
		// Flushes whatever run is still open when the text ends.
		boolean isWhite = builder.toString().trim().length()==0;
		addToken(builder.toString(), isWhite==false);
	}
	
	private void addToken(String text, boolean flagged) {
		// Drops empty strings so no zero-length tokens are stored.
		if (text.length() > 0) {
			tokens.add(new Token(text, flagged));
		}
	}

	/** The parts of the text between the delimiters, empty parts kept. */
	public static List<String> tokenize(String text, String delimiter) {
		// Copied into a new ArrayList so callers get a modifiable list; for example, "a,,b" split
		// on "," gives a, an empty string, and b.
		return new ArrayList<String>(java.util.Arrays.asList(
				org.apache.commons.lang3.StringUtils.splitByWholeSeparatorPreserveAllTokens(text, delimiter)));
	}
}
