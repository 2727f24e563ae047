package com.lorlator.appl.course.learningspace;

/**
 * The view of the fileShare tab of a course's learning space.
 */
public enum FileShareView {
	VIEW_FILE_SHARE;

	/** Shows the tab in answer to its request. */
	public void display(FileShareAreaPage page) {
		// Sets the view directly; show() is package-private in the delivery package.
		page.getContext().setView(page);
	}
}
