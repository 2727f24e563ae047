package com.lorlator.appl.content.grading.model;

/**
 * An item a question offers to choose: its id and its label.
 */
public final class CourseItem {

	/**
	 * Both values are set once and kept as given, null included.
	 */
	private final String id;
	private final String label;

	public CourseItem(final String id, final String label) {
		this.id = id;
		this.label = label;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}
}
