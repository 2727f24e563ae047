package com.lorlator.core;

/**
 * The state of the page the current request builds: the menu section it belongs to, which a
 * transaction sets before it builds its view (the home pages set section 48). Kept for each
 * request's thread.
 */
public final class PageState {

	/**
	 * Each thread gets its own state, starting at section 0. A pooled thread keeps the last
	 * section set until it is set again.
	 */
	private static final ThreadLocal<PageState> CURRENT = ThreadLocal.withInitial(PageState::new);

	private int section;

	private PageState() {
	}

	static PageState current() {
		return CURRENT.get();
	}

	public int getSection() {
		return section;
	}

	public void setSection(final int section) {
		this.section = section;
	}
}
