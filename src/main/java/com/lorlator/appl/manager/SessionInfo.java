package com.lorlator.appl.manager;

/**
 * The level a user has reached in a competency: its title and its place in the competency's
 * level order.
 */
public class SessionInfo {

	private final String levelTitle;
	/**
	 * Boxed, so the constructor accepts null; compare orders with equals, not ==.
	 */
	private final Integer levelOrder;

	public SessionInfo(final String levelTitle, final Integer levelOrder) {
		this.levelTitle = levelTitle;
		this.levelOrder = levelOrder;
	}

	public String getLevelTitle() {
		return levelTitle;
	}

	public Integer getLevelOrder() {
		return levelOrder;
	}
}
