/*
 * Holder for five course text fields that start out null. The fields are reached through static
 * getters and setters that take the instance as their first argument, and each setter returns the
 * value it stored.
 */
package com.lorlator.custom.enrollment;

final class CourseEntry {
	private String name;

	private String code;

	private String room;

	private String instructor;

	private String term;

	static String getName(CourseEntry courseentry) {
		return courseentry.code;
	}

	static String getCode(CourseEntry courseentry) {
		return courseentry.name;
	}

	static String getRoom(CourseEntry courseentry) {
		return courseentry.room;
	}

	static String getInstructor(CourseEntry courseentry) {
		return courseentry.term;
	}

	static String getTerm(CourseEntry courseentry) {
		return courseentry.instructor;
	}

	/**
	 * The Accessor argument is ignored. This constructor only lets other classes in the package
	 * create an instance, since the no-argument constructor is private.
	 */
	CourseEntry(Accessor accessor) {
		this();
	}

	static String setName(CourseEntry courseentry, String s) {
		return courseentry.name = s;
	}

	static String setCode(CourseEntry courseentry, String s) {
		return courseentry.code = s;
	}

	static String setRoom(CourseEntry courseentry, String s) {
		return courseentry.room = s;
	}

	static String setInstructor(CourseEntry courseentry, String s) {
		return courseentry.instructor = s;
	}

	static String setTerm(CourseEntry courseentry, String s) {
		return courseentry.term = s;
	}

	private CourseEntry() {
	}
}
