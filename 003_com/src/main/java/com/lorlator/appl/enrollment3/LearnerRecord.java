/*
 * Mutable record of one user's progress on one learning item. The item's id, title, code and
 * module sit in a LearningModuleInfo created by the constructor, while dates, score, grade, flags
 * and notes are plain fields set afterwards. A few checks combine the flags into availability and
 * completion answers.
 */
package com.lorlator.appl.enrollment3;

import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.manager.LearningModuleInfo;

import java.sql.Timestamp;

import org.joda.time.Instant;

public class LearnerRecord {
	
	/**
	 * Only userId is stored directly; learning id, title, module and course are read back through
	 * the LearningModuleInfo.
	 */
	public LearnerRecord(String learningId, String userId, String learningTitle, Module module, String code) { 
		this.userId = userId;
		this.learningItem = new LearningModuleInfo(learningId, learningTitle, code, module, null);
	}
	
	public final boolean isAvailable() {
		// True only when enabled and either passed or failed; a disabled record is never
		// available, even once passed.
		return enabled && ((passed || failed));
	}

	public final boolean isFailed() {
		return failed;
	}
	
	public final boolean isFinished() {
		// A pass counts only when a course status is set, while a failure counts on its own;
		// passed with no course gives false, failed alone gives true.
		return (learningItem.getCourse()!=null && passed) || failed;
	}
	
	public int getLearningMode() {
		// Returns the attempts count stored by setAttempts.
		return attempts;
	}

	public void setAttempts(int attempts) {
		this.attempts = attempts;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getUserId() {
		return userId;
	}

	public String getLearningId() {
		return learningItem.getLearningId();
	}

	public String getTitle() {
		return learningItem.getTitle();
	}

	public Timestamp getStartDate() {
		return startDate;
	}

	public void setStartDate(Timestamp startDate) {
		this.startDate = startDate;
	}

	public CourseStatus getCourse() {
		return learningItem.getCourse();
	}

	public void setCourse(CourseStatus course) {
		this.learningItem.setCourse(course);
	}

	public Timestamp getCompletionDate() {
		return completionDate;
	}

	public void setCompletionDate(Timestamp completionDate) {
		this.completionDate = completionDate;
	}

	public Timestamp getLastAccessDate() {
		return lastAccessDate;
	}

	public void setLastAccessDate(Timestamp lastAccessDate) {
		this.lastAccessDate = lastAccessDate;
	}

	public Module getLearningModeModule() {
		return learningItem.getModule();
	}

	public String getCertificateId() {
		return certificateId;
	}

	public void setCertificateId(String certificateId) {
		this.certificateId = certificateId;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isPassed() {
		return passed;
	}

	public void setPassed(boolean passed) {
		this.passed = passed;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	

	public void setFailed(boolean failed) {
		this.failed = failed;
	}


	public LearningModuleInfo getLearningItem() {
		return learningItem;
	}

	

	/**
	 * Uses a Joda-Time Instant, while the other dates are java.sql.Timestamp values.
	 */
	public Instant getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(Instant date) {
		this.lastUpdate = date;
	}

	private String note;
	private final String userId;
	private Timestamp startDate;
	private Timestamp completionDate;
	private Timestamp lastAccessDate;
	private String certificateId;
	/**
	 * Records start enabled and visible, and neither passed, failed nor locked.
	 */
	private boolean enabled = true;
	private boolean visible = true;
	private boolean passed = false;
	private int score; 
	private String grade;
	private String comments;
	private int attempts;
	private boolean locked = false;
	private boolean failed=false;
	/**
	 * Not final, but assigned only in the constructor.
	 */
	private LearningModuleInfo learningItem;
	private Instant lastUpdate;

}
