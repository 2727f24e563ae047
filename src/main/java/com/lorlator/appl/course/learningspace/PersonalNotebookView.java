package com.lorlator.appl.course.learningspace;

/**
 * The view of the personalNotebook tab of a course's learning space.
 */
public enum PersonalNotebookView {
	VIEW;

	/** Shows the tab in answer to its request. */
	public void display(PersonalNotebookPage page) {
		// Sets the view directly; show() is package-private in the delivery package.
		page.getContext().setView(page);
	}
}
