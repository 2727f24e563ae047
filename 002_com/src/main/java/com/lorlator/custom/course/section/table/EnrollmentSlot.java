/*
 * Holds two courses together with their course settings and an auto-enroll flag, all fixed at
 * construction and read back through getters.
 */
package com.lorlator.custom.course.section.table;

import com.lorlator.config.context.ContextSettings.CourseSettings;
import com.lorlator.appl.course.Course;

class EnrollmentSlot {
	private final Course second;

	private final Course first;

	private final CourseSettings settings;

	private final boolean autoEnroll;

	/**
	 * Arguments arrive as first, then second; each is stored as given, with no null checks.
	 */
	public EnrollmentSlot(Course first, Course second, CourseSettings settings, boolean autoEnroll) {
		this.second = second;
		this.first = first;
		this.settings = settings;
		this.autoEnroll = autoEnroll;
	}

	/**
	 * @return the first
	 */
	public final Course getFirst() {
		return first;
	}

	/**
	 * @return the second
	 */
	public final Course getSecond() {
		return second;
	}

	/**
	 * @return the settings
	 */
	public final CourseSettings getSettings() {
		return settings;
	}

	/**
	 * @return the autoEnroll
	 */
	public final boolean isAutoEnroll() {
		return autoEnroll;
	}
}
