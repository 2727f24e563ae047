package com.lorlator.appl.course;

import java.util.ResourceBundle;

/**
 * The kind of a course as the reports store it, a number; its label is the resource "courseCode." and
 * the number.
 */
public final class CourseCode {

	public static final String LABEL_PREFIX = "courseCode.";

	private final int value;

	private CourseCode(int value) {
		this.value = value;
	}

	public static CourseCode fromValue(int value) {
		// Each call returns a new instance, and the class has no equals, so compare getValue()
		// results instead.
		return new CourseCode(value);
	}

	public int getValue() {
		return value;
	}

	public String getLabel(ResourceBundle bundle) {
		// Value 7 looks up the key courseCode.7.
		return bundle.getString(LABEL_PREFIX + value);
	}
}
