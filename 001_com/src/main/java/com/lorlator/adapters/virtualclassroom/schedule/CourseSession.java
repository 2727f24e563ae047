/*
 * Holds a scheduled course session as a bean: title, course status, an optional alternate course,
 * description, start timestamp and capacity, each with a getter and setter. The class is not
 * final, so it can be extended. Its static state starts at 8 and is shared with ScheduleWindow,
 * which rewrites it using stateProbe. The constructor reads the raw state, not the probe, and
 * reports its stored message only when that state is 0.
 */
package com.lorlator.adapters.virtualclassroom.schedule;

import com.google.common.base.Optional;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.view.ViewContext;

import java.sql.Timestamp;

public class CourseSession {

	private int capacity;
	private String title;
	private Timestamp startTime;
	private CourseStatus course;
	/**
	 * A Guava Optional stored as given, so a null argument reaches getAlternateCourse unchanged.
	 */
	private Optional<CourseStatus> alternateCourse;
	private String description;

	public CourseSession(String title, CourseStatus course, Optional<CourseStatus> alternateCourse, String description,
			Timestamp startTime, int capacity) {
		super();
		// With the initial state of 8 this is nonzero, and ScheduleWindow only ever stores 1 or
		// 113. The report is therefore reached only after some caller stores 0 through setState.
		int marker = getState();
		this.title = title;
		this.course = course;
		this.alternateCourse = alternateCourse;
		this.description = description;
		this.startTime = startTime;
		this.capacity = capacity;
		if (marker == 0)
			ViewContext.report(then);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public CourseStatus getCourse() {
		return course;
	}

	public String getDescription() {
		return description;
	}

	public Timestamp getStartTime() {
		return startTime;
	}

	public int getCapacity() {
		return capacity;
	}

	public Optional<CourseStatus> getAlternateCourse() {
		return alternateCourse;
	}

	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}

	public void setCourse(CourseStatus course) {
		this.course = course;
	}

	public void setAlternateCourse(Optional<CourseStatus> alternateCourse) {
		this.alternateCourse = alternateCourse;
	}

	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	private static int state;
	private static final String then;

	// decodes the message that is reported when the state check fails
	static {
		// Nonzero from the start, so constructors that run before any setState call skip the
		// report.
		setState(8);
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		boolean decodeNext = length <= 1;
		while (true) {
			if (decodeNext) {
				chars[index] ^= 184 ^ (index % 7 == 0 ? 33 : index % 7 == 1 ? 92 : index % 7 == 2 ? 241
						: index % 7 == 3 ? 220 : index % 7 == 4 ? 202 : index % 7 == 5 ? 55 : 17);
				index++;
				decodeNext = false;
				continue;
			}
			if (length <= index) {
				then = new String(chars).intern();
				break;
			}
			decodeNext = true;
		}
	}

	public static void setState(int j) {
		state = j;
	}

	public static int getState() {
		return state;
	}

	/**
	 * Works like ClassSession.stateProbe but with 112 instead of 39: state 0 gives 112, anything
	 * else gives 0.
	 */
	public static int stateProbe() {
		if (getState() == 0)
			return 112;
		return 0;
	}

}
