package com.lorlator.news;

import com.lorlator.view.ViewContext;

/**
 * The shared view context array the news editor's loops and blocks check; never null, so they run
 * their full course.
 */
final class GetArticle {

	private static final ViewContext[] VIEW_CONTEXTS = new ViewContext[0];

	private GetArticle() {
	}

	static ViewContext[] viewContexts() {
		return VIEW_CONTEXTS;
	}
}
