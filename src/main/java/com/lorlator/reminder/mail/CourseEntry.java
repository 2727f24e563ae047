package com.lorlator.reminder.mail;

/**
 * A course as a reminder lists it: its id and title.
 */
public class CourseEntry {

	private final String courseId;
	private final String title;

	/**
	 * Both values are kept as given and may be null.
	 */
	public CourseEntry(String courseId, String title) {
		this.courseId = courseId;
		this.title = title;
	}

	public String getCourseId() {
		return courseId;
	}

	public String getTitle() {
		return title;
	}
}
