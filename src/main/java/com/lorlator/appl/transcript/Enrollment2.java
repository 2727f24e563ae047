package com.lorlator.appl.transcript;

import com.lorlator.appl.course.CourseStatus;

import java.sql.Timestamp;

/**
 * An enrollment of a user in a course as the transcript holds it: the course, session and activity,
 * its status and dates, and the result (score, pass, attempts, credits and time spent).
 */
public class Enrollment2 {

	/**
	 * Every field starts null, false or zero and is set only through its setter; no value is
	 * checked.
	 */
	private String userId;
	private String courseId;
	private String sessionId;
	private String activityId;
	private String title;
	private CourseStatus status;
	private Timestamp enrollDate;
	private Timestamp startDate;
	private Timestamp completionDate;
	private Timestamp expiryDate;
	/**
	 * Primitive, so an unset pass flag, score, attempt count or credit reads as false or zero and
	 * cannot be told from a real false or zero.
	 */
	private boolean passed;
	/**
	 * Score and credits are floats, so they keep about seven significant digits.
	 */
	private float score;
	private int attempts;
	private float credits;
	private long timeSpent;
	private String origin;
	private String comments;
	private String transcriptId;
	private String masterCourseKey;
	private String primaryCourseID;
	private String primaryCourseType;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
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
		this.completionDate = completionDate;
	}

	public Timestamp getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(Timestamp expiryDate) {
		this.expiryDate = expiryDate;
	}

	public boolean isPassed() {
		return passed;
	}

	public void setPassed(boolean passed) {
		this.passed = passed;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public int getAttempts() {
		return attempts;
	}

	public void setAttempts(int attempts) {
		this.attempts = attempts;
	}

	public float getCredits() {
		return credits;
	}

	public void setCredits(float credits) {
		this.credits = credits;
	}

	/** The time spent in the course. */
	public long getTimeSpent() {
		return timeSpent;
	}

	public void setTimeSpent(long timeSpent) {
		this.timeSpent = timeSpent;
	}

	/** Where the enrollment came from. */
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

	public String getTranscriptId() {
		return transcriptId;
	}

	public void setTranscriptId(String transcriptId) {
		this.transcriptId = transcriptId;
	}

	/** The key of the master course whose section this enrollment is, null when it is none. */
	public String getMasterCourseKey() {
		return masterCourseKey;
	}

	public void setMasterCourseKey(String masterCourseKey) {
		this.masterCourseKey = masterCourseKey;
	}

	/** The course this enrollment is cross-listed under, null when it is none. */
	public String getPrimaryCourseID() {
		return primaryCourseID;
	}

	public void setPrimaryCourseID(String primaryCourseID) {
		this.primaryCourseID = primaryCourseID;
	}

	public String getPrimaryCourseType() {
		return primaryCourseType;
	}

	public void setPrimaryCourseType(String primaryCourseType) {
		this.primaryCourseType = primaryCourseType;
	}

	/**
	 * These three fields are set only through their own setters below. The getters around them
	 * read the fields above.
	 */
	private String var;
	private com.lorlator.appl.allocation.Module service;
	private String partColl;

	/** The id of the enrollment: its transcript record. */
	public String getId() {
		// Reads the transcript id field, so this getter and getTranscriptId always return the same
		// value.
		return transcriptId;
	}

	/** When the user came into the course: the enrollment date. */
	public java.sql.Timestamp getInTime() {
		// Reads the enroll date field, so setting the enroll date changes this value too.
		return enrollDate;
	}

	/** Its duration: the time spent in the course. */
	public int getDuration() {
		return (int) timeSpent;
	}

	/** The variant of the course enrolled in. */
	public String getVar() {
		return var;
	}

	public void setVar(String var) {
		this.var = var;
	}

	/** The module that delivers the course. */
	public com.lorlator.appl.allocation.Module getService() {
		return service;
	}

	public void setService(com.lorlator.appl.allocation.Module service) {
		this.service = service;
	}

	/** The participant collection the enrollment belongs to. */
	public String getPartColl() {
		return partColl;
	}

	public void setPartColl(String partColl) {
		this.partColl = partColl;
	}
}
