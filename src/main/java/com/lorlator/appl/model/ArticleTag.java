package com.lorlator.appl.model;

/**
 * One choice of a question, by its text.
 */
public class ArticleTag {

	private final String text;

	public ArticleTag(String text) {
		// Text is kept as given; null is accepted and returned by getText.
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
