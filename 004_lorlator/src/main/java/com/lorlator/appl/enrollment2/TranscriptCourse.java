/*
 * Serves as the abstract base for courses shown on a transcript. It adds a fixed display name to
 * LearningObject's id, title and description. It also holds mutable attempts, grade points,
 * credits, schedule and waived flag, which callers set after construction. Subclasses supply
 * catalog, date and capacity details through the abstract getters. EnrollmentCourse, for example,
 * sets the waived flag in its constructor.
 */
package com.lorlator.appl.enrollment2;

import com.lorlator.appl.LearningObject;
import com.lorlator.appl.course.CourseSection;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.MeetingSchedule;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.language.Localizable;
import com.lorlator.appl.transcript.NamedItem;

import java.sql.Timestamp;

public abstract class TranscriptCourse extends LearningObject implements NamedItem, Localizable {
	private final String displayName;
	/**
	 * Until their setters run, these hold Java defaults: zero, false or null.
	 */
	private int attempts;
	private float gradePoints;
	private float credits;
	private MeetingSchedule schedule;
	private boolean waived;
	
	public abstract String getSectionCode();
	public abstract Module getKind();
	public abstract Timestamp getStartDate();
	public abstract Timestamp getCloseDate();
	public abstract Timestamp getEndDate();
	public abstract boolean isReadOnly();
	public abstract CourseStatus getFormat();
	public abstract CourseSection getEnrollmentStatus();
	public abstract int getCapacity();
	public abstract int getCreditHours();
	public abstract boolean isRepeatable();
	public abstract String getTimeZoneId();
	public abstract Timestamp getWithdrawDate();
	public abstract boolean isActive();
	public abstract String getNote();
	
	/**
	 * The display name is fixed here. The other state is set through the setters.
	 */
	public TranscriptCourse(String id, String title, String description, String displayName) {
		super(id, title, description);
		this.displayName = displayName;
	}

	public int getAttempts() {
		return attempts;
	}

	public void setAttempts(int attempts) {
		this.attempts = attempts;
	}

	public float getGradePoints() {
		return gradePoints;
	}

	public void setGradePoints(float gradePoints) {
		this.gradePoints = gradePoints;
	}

	public float getCredits() {
		return credits;
	}

	public void setCredits(float credits) {
		this.credits = credits;
	}
	
	/**
	 * True selects grade points and false selects credits. For example, after setGradePoints(3.5f)
	 * and setCredits(4f), getScore(true) returns 3.5 and getScore(false) returns 4.0.
	 */
	public float getScore(boolean grade) {
		return grade ? getGradePoints() : getCredits();
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	public boolean isWaived() {
		return waived;
	}

	public void setWaived(boolean waived) {
		this.waived = waived;
	}

	public MeetingSchedule getSchedule() {
		return schedule;
	}

	public void setSchedule(MeetingSchedule meeting) {
		this.schedule = meeting;
	}
		
}
