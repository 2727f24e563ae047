/*
 * Holds one enrollment's results in fields that are set once in the constructor and read directly.
 */
package com.lorlator.appl.enrollment2;

import com.lorlator.appl.course.MeetingSchedule;
import com.lorlator.appl.course.RequirementSet;

import java.sql.Timestamp;

public final class EnrollmentRecord {
	public final int units;
	public final float grade;
	public final boolean transferred;
	public final boolean passed;
	public final String courseCode;
	public final MeetingSchedule schedule;
	public final float gpa;
	public final int attempts;
	public final Timestamp updatedAt;
	
	/**
	 * The constructor stores this reference and the getter returns it as is, so callers share the
	 * same RequirementSet instance.
	 */
	private final RequirementSet requirements;
	
	/**
	 * Short form: no schedule, a newly created RequirementSet, zero attempts and no update
	 * timestamp.
	 */
	public EnrollmentRecord(int units, float grade, String courseCode, boolean passed, boolean transferred, float gpa) {
		this(units, grade, courseCode, passed, transferred, null, gpa, new RequirementSet(), 0, null);
	}

	public EnrollmentRecord(int units, float grade, String courseCode, boolean passed, boolean transferred, MeetingSchedule schedule, float gpa, RequirementSet requirements, int attempts, Timestamp updatedAt) {
		this.units = units;
		this.grade = grade;
		this.courseCode = courseCode;
		this.passed = passed;
		this.transferred = transferred;
		this.schedule = schedule;
		this.gpa = gpa;
		this.requirements = requirements;
		this.attempts = attempts;
		this.updatedAt = updatedAt;
	}

	public RequirementSet getRequirements() {
		return requirements;
	}
}
