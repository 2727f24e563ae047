package com.lorlator.news;

import com.lorlator.view.ViewContext;

/**
 * The shared view context array the news editor's loops and blocks check; never null, so they run
 * their full course.
 */
final class GetArticle {

	/**
	 * One empty array shared by every caller; having no elements, it has nothing to change.
	 */
	private static final ViewContext[] VIEW_CONTEXTS = new ViewContext[0];

	private GetArticle() {
	}

	static ViewContext[] viewContexts() {
		return VIEW_CONTEXTS;
	}

	/** The guard flag the news editor page (ArticleEditPage) reads: unset unless given, so its loops and blocks run their full course. */
	private static boolean controlFlag;

	static boolean controlFlag() {
		return controlFlag;
	}

	/**
	 * Static, so the flag holds for every page until it is set again.
	 */
	static void setControlFlag(boolean flag) {
		controlFlag = flag;
	}
}
