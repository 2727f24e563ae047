package com.lorlator.appl;

/**
 * A field of a course (table course_fields): its place among the course's fields (1 first), its key and the
 * key of the text entry that holds its label in each language.
 */
public class BundleField {

	private final String courseId;
	/**
	 * 1 for the course's first field, 2 for the next, and so on.
	 */
	private final int position;
	private final String key;
	/**
	 * A key to the text entries, not the label itself; the label is looked up per language.
	 */
	private final String text;

	public BundleField(String courseId, int position, String key, String text) {
		this.courseId = courseId;
		this.position = position;
		this.key = key;
		this.text = text;
	}

	public String getCourseId() {
		return courseId;
	}

	public int getPosition() {
		return position;
	}

	public String getKey() {
		return key;
	}

	public String getText() {
		return text;
	}
}
