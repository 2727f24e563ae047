package com.lorlator.appl.course.learningspace;

/**
 * The view of the forum tab of a course's learning space.
 */
public enum ForumView {
	VIEW_FORUM;

	/** Shows the tab in answer to its request. */
	public void display(ForumPage page) {
		// Sets the view directly; show() is package-private in the delivery package.
		page.getContext().setView(page);
	}
}
