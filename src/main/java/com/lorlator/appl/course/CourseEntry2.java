package com.lorlator.appl.course;

import com.google.common.base.Function;
import com.google.common.base.Predicate;

/**
 * One learner's transcript entry of a course that the transcript processing moves to another
 * version of the course: the learner, the entry, the content item last reached, the course, the
 * entry's result and its status.
 */
public class CourseEntry2 {

	/** The entries whose progress starts again on the new version: those not yet finished. */
	public static final Predicate<CourseEntry2> NEEDS_RESET = entry -> !CourseStatus.isFinal(entry.getStatus());

	/**
	 * Guava Function forms of the getters, for Guava collection helpers that take a Function.
	 */
	public static final Function<CourseEntry2, String> USER_ID = CourseEntry2::getUserId;

	public static final Function<CourseEntry2, String> TRANSCRIPT_ID = CourseEntry2::getTranscriptId;

	/**
	 * All fields are final and none is checked, so an entry never changes but any value, status
	 * included, may be null.
	 */
	private final String userId;
	private final String transcriptId;
	private final String itemId;
	private final String courseId;
	private final String result;
	private final CourseStatus status;

	public CourseEntry2(String userId, String transcriptId, String itemId, String courseId, String result, CourseStatus status) {
		this.userId = userId;
		this.transcriptId = transcriptId;
		this.itemId = itemId;
		this.courseId = courseId;
		this.result = result;
		this.status = status;
	}

	/**
	 * Static forms of the getters, usable as method references.
	 */
	public static String userIdOf(CourseEntry2 entry) {
		return entry.userId;
	}

	public static String transcriptIdOf(CourseEntry2 entry) {
		return entry.transcriptId;
	}

	public static String itemIdOf(CourseEntry2 entry) {
		return entry.itemId;
	}

	public static String courseIdOf(CourseEntry2 entry) {
		return entry.courseId;
	}

	public String getUserId() {
		return userId;
	}

	public String getTranscriptId() {
		return transcriptId;
	}

	public String getItemId() {
		return itemId;
	}

	public String getCourseId() {
		return courseId;
	}

	public String getResult() {
		return result;
	}

	public CourseStatus getStatus() {
		return status;
	}
}
