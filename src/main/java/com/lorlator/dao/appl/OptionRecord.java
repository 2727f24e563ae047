package com.lorlator.dao.appl;

/**
 * An option of a course (table course_options): its place among the course's options and the key of the
 * text entry that holds its label in each language.
 */
public class OptionRecord {

	/**
	 * Course id and position together name the row; OptionDao.deleteAll removes options by these
	 * two.
	 */
	private final String courseId;
	private final int position;
	private final String text;

	public OptionRecord(String courseId, int position, String text) {
		this.courseId = courseId;
		this.position = position;
		this.text = text;
	}

	public String getCourseId() {
		return courseId;
	}

	public int getPosition() {
		return position;
	}

	public String getText() {
		return text;
	}
}
