package com.lorlator.adapters.virtualclassroom.schedule;

import com.google.common.base.Optional;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.view.ViewContext;

import java.sql.Timestamp;

public class CourseSession {
	private String title;
	private CourseStatus course;
	private Optional<CourseStatus> courseOption;
	private String location;
	private Timestamp startTime;
	private int capacity;
	private static ViewContext[] guard;
	private static final String MESSAGE;

	// decodes the message handed to ViewContext.handle
	static {
		setGuard(new ViewContext[4]);
		char[] chars = "".toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 7) {
			case 0:
				key = 41;
				break;
			case 1:
				key = 49;
				break;
			case 2:
				key = 111;
				break;
			case 3:
				key = 199;
				break;
			case 4:
				key = 124;
				break;
			case 5:
				key = 244;
				break;
			default:
				key = 210;
				break;
			}
			chars[index] = (char) (chars[index] ^ (252 ^ key));
		}
		MESSAGE = new String(chars).intern();
	}

	public CourseSession(String title, CourseStatus course,
			Optional<CourseStatus> courseOption, String location,
			Timestamp startTime, int capacity) {
		super();
		ViewContext[] guardSnapshot = getGuard();
		this.title = title;
		this.course = course;
		this.courseOption = courseOption;
		this.location = location;
		this.startTime = startTime;
		this.capacity = capacity;
		if (guardSnapshot == null) {
			ViewContext.handle(MESSAGE);
		}
	}
	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * @return the course
	 */
	public CourseStatus getCourse() {
		return course;
	}
	/**
	 * @return the location
	 */
	public String getLocation() {
		return location;
	}
	/**
	 * @return the startTime
	 */
	public Timestamp getStartTime() {
		return startTime;
	}
	/**
	 * @return the capacity
	 */
	public int getCapacity() {
		return capacity;
	}
	/**
	 * @return the courseOption
	 */
	public Optional<CourseStatus> getCourseOption() {
		return courseOption;
	}
	/**
	 * @param courseOption the courseOption to set
	 */
	public void setCourseOption(Optional<CourseStatus> courseOption) {
		this.courseOption = courseOption;
	}
	/**
	 * @param startTime the startTime to set
	 */
	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}
	/**
	 * @param course the course to set
	 */
	public void setCourse(CourseStatus course) {
		this.course = course;
	}
	/**
	 * @param capacity the capacity to set
	 */
	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}
	/**
	 * @param location the location to set
	 */
	public void setLocation(String location) {
		this.location = location;
	}

	public static void setGuard(ViewContext[] guard) {
		CourseSession.guard = guard;
	}

	public static ViewContext[] getGuard() {
		return guard;
	}

}
