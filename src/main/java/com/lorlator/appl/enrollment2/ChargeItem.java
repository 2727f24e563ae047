package com.lorlator.appl.enrollment2;

import com.lorlator.appl.course.MeetingSchedule;

import java.sql.Timestamp;

/**
 * A module of a program as the program lists it: its course and session, its place in the
 * program's sequence, its schedule and when it is due (a date, or days from enrollment).
 */
public class ChargeItem {

	private final String courseId;
	private final String sessionId;
	private final int sequence;
	private final MeetingSchedule schedule;
	/**
	 * dueDate and dueDays are two ways to state the due time. EnrollmentQueries passes null and 0.
	 */
	private final Timestamp dueDate;
	private final int dueDays;

	public ChargeItem(String courseId, String sessionId, int sequence, MeetingSchedule schedule, Timestamp dueDate, int dueDays) {
		this.courseId = courseId;
		this.sessionId = sessionId;
		this.sequence = sequence;
		this.schedule = schedule;
		this.dueDate = dueDate;
		this.dueDays = dueDays;
	}

	/**
	 * The result is the only mutable state. It stays false and 0 until setResult is called.
	 */
	private boolean satisfied;
	private float score;

	/** Records whether the module counts as done for the program, and the score reached in it. */
	public void setResult(boolean satisfied, float score) {
		this.satisfied = satisfied;
		this.score = score;
	}

	public boolean isSatisfied() {
		return satisfied;
	}

	public float getScore() {
		return score;
	}

	public String getCourseId() {
		return courseId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public int getSequence() {
		return sequence;
	}

	public MeetingSchedule getSchedule() {
		return schedule;
	}

	public Timestamp getDueDate() {
		return dueDate;
	}

	public int getDueDays() {
		return dueDays;
	}
}
