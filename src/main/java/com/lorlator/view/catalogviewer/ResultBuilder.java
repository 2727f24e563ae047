package com.lorlator.view.catalogviewer;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;

/**
 * Helpers for building search results: marking the matched terms of a hit's texts.
 */
public final class ResultBuilder {

	private ResultBuilder() {
	}

	/** True when the text holds more than white space. */
	public static boolean hasText(final String text) {
		return StringUtils.isNotBlank(text);
	}

	/**
	 * The text with the terms the highlighter's query matches in the given field marked; the text
	 * itself where nothing matches.
	 */
	public static String highlight(final Highlighter highlighter, final String text, final String fieldName) {
		// This asks for a single fragment, so the separator never appears.
		return highlight(highlighter, text, fieldName, 1, "");
	}

	/**
	 * The best fragments of the text, at most maxFragments, with the matched terms marked and the
	 * separator between them; the text itself where nothing matches.
	 */
	public static String highlight(final Highlighter highlighter, final String text, final String fieldName,
			final int maxFragments, final String separator) {
		// With no highlighter, or with null or empty text, the text is returned untouched, and
		// null stays null.
		if (highlighter == null || text == null || text.isEmpty()) {
			return text;
		}
		// A new StandardAnalyzer is made on each call and closed when the try ends.
		try (Analyzer analyzer = new StandardAnalyzer()) {
			final String[] fragments = highlighter.getBestFragments(analyzer, fieldName, text, maxFragments);
			if (fragments == null || fragments.length == 0) {
				return text;
			}
			return StringUtils.join(fragments, separator);
		} catch (IOException | InvalidTokenOffsetsException e) {
			return text;
		}
	}
}
