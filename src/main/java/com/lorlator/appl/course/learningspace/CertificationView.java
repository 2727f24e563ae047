package com.lorlator.appl.course.learningspace;

/**
 * The view of the certifications tab of a course's learning space.
 */
public enum CertificationView {
	VIEW;

	/** Shows the tab in answer to its request. */
	public void display(CertificationPage page) {
		// Sets the view directly; show() is package-private in the delivery package.
		page.getContext().setView(page);
	}
}
