package com.lorlator.view.util;

import com.lorlator.view.ViewContext;

/**
 * What the rows of a list of courses are rendered in: the page, and whether the rows link their
 * courses.
 */
public class ListContext {

	/**
	 * Whether each row links its course; rows read it through isLinked.
	 */
	private final boolean linked;
	private final ViewContext context;

	public ListContext(boolean linked, ViewContext context) {
		this.linked = linked;
		this.context = context;
	}

	public boolean isLinked() {
		return linked;
	}

	public ViewContext getContext() {
		return context;
	}
}
