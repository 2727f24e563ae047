package com.lorlator.appl.course.learningspace;

/**
 * The view of the resources tab of a course's learning space.
 */
public enum ResourceView {
	VIEW_RESOURCE;

	/** Shows the tab in answer to its request. */
	public void display(ResourcePage page) {
		// Sets the view directly; show() is package-private in the delivery package.
		page.getContext().setView(page);
	}
}
