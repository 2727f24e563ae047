package com.lorlator.dao.binders;

/**
 * The parameters a course's content starts with: the course, the type of its launcher and the
 * address its content is launched at.
 */
public class CourseParameters {

	private final String courseId;
	private final int launcherType;
	private final String launchUrl;

	public CourseParameters(String courseId, int launcherType, String launchUrl) {
		this.courseId = courseId;
		this.launcherType = launcherType;
		this.launchUrl = launchUrl;
	}

	public String getCourseId() {
		return courseId;
	}

	public int getLauncherType() {
		return launcherType;
	}

	public String getLaunchUrl() {
		// Callers never get null: an unset launch address reads as an empty string.
		return launchUrl == null ? "" : launchUrl;
	}
}
