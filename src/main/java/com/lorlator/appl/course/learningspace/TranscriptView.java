package com.lorlator.appl.course.learningspace;

/**
 * The view of the transcript tab of a course's learning space.
 */
public enum TranscriptView {
	VIEW;

	/** Shows the tab in answer to its request. */
	public void display(TranscriptPage page) {
		// Sets the view directly; show() is package-private in the delivery package.
		page.getContext().setView(page);
	}
}
