/*
 * A mutable bean with no constructor: a row starts empty and is filled field by field through its
 * setters, which store any value, null included, as given.
 */
package com.lorlator.appl.manager;

import com.lorlator.appl.course.CourseInfo;
import com.lorlator.appl.course.CourseStatus;

import java.sql.Timestamp;

/**
 * A row of a transcript search result as shown to a manager: the enrollment's user, course,
 * session and activity, its status and dates, its result as text, and the search relevance.
 */
public class TranscriptRow {

	private String userId;
	private CourseInfo course;
	private String sessionId;
	private String activityId;
	private String title;
	private CourseStatus status;
	/**
	 * The four dates are nullable Timestamps, and one that was never set reads null.
	 */
	private Timestamp enrollDate;
	private Timestamp startDate;
	private Timestamp completionDate;
	private Timestamp expiryDate;
	/**
	 * Passed, score, attempts and credits are held as text, so any numeric check or sort on them
	 * is left to whoever reads the row.
	 */
	private String passed;
	private String score;
	private String attempts;
	private String credits;
	/**
	 * This is a primitive, so a row whose time spent was never set reports 0, not null.
	 */
	private long timeSpent;
	private String origin;
	private String comments;
	/**
	 * This is also a primitive, so an unset relevance reads 0 and can't be told apart from a
	 * scored 0.
	 */
	private float relevance;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public CourseInfo getCourse() {
		return course;
	}

	public void setCourse(CourseInfo course) {
		this.course = course;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public CourseStatus getStatus() {
		return status;
	}

	/**
	 * The status is stored as given, and nothing in this class ties it to the dates.
	 */
	public void setStatus(CourseStatus status) {
		this.status = status;
	}

	public Timestamp getEnrollDate() {
		return enrollDate;
	}

	public void setEnrollDate(Timestamp enrollDate) {
		this.enrollDate = enrollDate;
	}

	public Timestamp getStartDate() {
		return startDate;
	}

	public void setStartDate(Timestamp startDate) {
		this.startDate = startDate;
	}

	public Timestamp getCompletionDate() {
		return completionDate;
	}

	public void setCompletionDate(Timestamp completionDate) {
		// The completion date is not checked against the start or expiry date.
		this.completionDate = completionDate;
	}

	public Timestamp getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(Timestamp expiryDate) {
		this.expiryDate = expiryDate;
	}

	/** Whether the course was passed, as a flag. */
	public String getPassed() {
		return passed;
	}

	/**
	 * Stored as text exactly as given; no flag values are checked here.
	 */
	public void setPassed(String passed) {
		this.passed = passed;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getAttempts() {
		return attempts;
	}

	public void setAttempts(String attempts) {
		this.attempts = attempts;
	}

	public String getCredits() {
		return credits;
	}

	public void setCredits(String credits) {
		this.credits = credits;
	}

	public long getTimeSpent() {
		return timeSpent;
	}

	/**
	 * Negative values are stored as well; no range is enforced.
	 */
	public void setTimeSpent(long timeSpent) {
		this.timeSpent = timeSpent;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public float getRelevance() {
		return relevance;
	}

	/**
	 * Any float, NaN included, is stored unchanged.
	 */
	public void setRelevance(float relevance) {
		this.relevance = relevance;
	}
}
