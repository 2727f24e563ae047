/*
 * Holds one learner's progress on one learning item: timestamps, flags, attempt and score
 * counters, bookmark, remarks, status, session id and deadline. The item's identity (learning id,
 * title, mode and course status) is kept in a CourseRegistration built in the constructor, and the
 * matching getters and setCourse go through it. isActive and isAccessible derive their answers
 * from the flags. New records start visible and required, and not launched, completed or hidden.
 */
package com.lorlator.appl.progress;

import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.manager.CourseRegistration;

import java.sql.Timestamp;

import org.joda.time.Instant;

/**
 * Represents the learner's view of the enrollment status of a learning item.
 *
 */
public class LearningRecord {
	/**
	 * The course id is stored here; the registration gets the activity id instead.
	 */
	private final String courseId;
	private CourseRegistration learningItem;
	private Timestamp startedAt;
	private Timestamp completedAt;
	private Timestamp lastAccessed;
	private String bookmark;
	private boolean visible = true;
	private boolean required = true;
	private boolean launched = false;
	private boolean completed = false;
	private int attempts;
	private int score;
	private String remarks;
	private String status;
	private String sessionId;
	/**
	 * hidden is independent of visible; isActive reads only visible.
	 */
	private boolean hidden = false;
	private Instant deadline;

	/**
	 * The registration is created with null as its last argument, so getCourse can return null
	 * until setCourse is called.
	 */
	public LearningRecord(String activityId, String courseId,
			String learningIdArg, Module creatorArg, String titleArg) {
		this.courseId = courseId;
		this.learningItem = new CourseRegistration(activityId, learningIdArg, titleArg, creatorArg, null);
	}

	/**
	 * Example: visible, not launched, completed gives true; with visible false the result is false
	 * whatever the other flags are.
	 */
	public final boolean isActive() {
		return visible && (launched || completed);
	}

	public final boolean isCompleted() {
		return completed;
	}

	/**
	 * Parsed as (course != null && launched) || completed: a completed item is accessible even
	 * without a course, while a launched one also needs a course. Example: launched, not
	 * completed, no course gives false.
	 */
	public final boolean isAccessible() {
		return learningItem.getCourse() != null && launched
				|| completed;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getCourseId() {
		return this.courseId;
	}

	public String getLearningId() {
		return learningItem.getLearningId();
	}

	public String getTitle() {
		return learningItem.getTitle();
	}

	public Timestamp getStartedAt() {
		return startedAt;
	}

	public void setStartedAt(Timestamp startedAt) {
		this.startedAt = startedAt;
	}

	public CourseStatus getCourse() {
		return learningItem.getCourse();
	}

	/**
	 * Writes into the shared registration, so the change is also seen through getLearningItem.
	 */
	public void setCourse(CourseStatus course) {
		this.learningItem.setCourse(course);
	}

	public Timestamp getCompletedAt() {
		return completedAt;
	}

	public void setCompletedAt(Timestamp completedAt) {
		this.completedAt = completedAt;
	}

	public Timestamp getLastAccessed() {
		return lastAccessed;
	}

	public void setLastAccessed(Timestamp lastAccessed) {
		this.lastAccessed = lastAccessed;
	}

	public Module getMode() {
		return learningItem.getMode();
	}

	public String getBookmark() {
		return bookmark;
	}

	public void setBookmark(String bookmark) {
		this.bookmark = bookmark;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public boolean isLaunched() {
		return launched;
	}

	public void setLaunched(boolean launched) {
		this.launched = launched;
	}

	public int getAttempts() {
		return attempts;
	}

	public void setAttempts(int attempts) {
		this.attempts = attempts;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public CourseRegistration getLearningItem() {
		return learningItem;
	}

	public Instant getDeadline() {
		return deadline;
	}

	public void setDeadline(Instant deadline) {
		this.deadline = deadline;
	}

}
