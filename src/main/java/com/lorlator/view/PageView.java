package com.lorlator.view;

/**
 * A page of the application that tells whether its answer may be cached: the same document
 * frame as {@link BasePage}.
 */
public abstract class PageView extends BasePage {

	/** Whether the answer of this page may be kept by the browser; not by default. */
	protected boolean isCacheable() {
		// Answers are not kept unless a subclass returns true.
		return false;
	}
}
