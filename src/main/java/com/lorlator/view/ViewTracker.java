package com.lorlator.view;

/**
 * Marks what a view did in the view context's trace.
 */
public final class ViewTracker {

	private ViewTracker() {
	}

	/**
	 * Passes the marker straight to ViewContext.mark; nothing is stored here.
	 */
	public static void track(final String marker) {
		ViewContext.mark(marker);
	}
}
