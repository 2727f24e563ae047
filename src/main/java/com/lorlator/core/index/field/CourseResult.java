package com.lorlator.core.index.field;

/**
 * One job profile found by a job profile search: its id and title.
 */
public class CourseResult {

	private final String id;
	private final String title;

	/**
	 * Both values are fixed here; null is kept as given.
	 */
	public CourseResult(String id, String title) {
		this.id = id;
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
