package com.lorlator.appl.assessment2;

/**
 * The settings of one reviewer role in a review: its label, weight and instructions, the least
 * number of reviewers it needs, whether it is required, and the score it gives.
 */
public class RoleEntry {

	private final ReviewerRole role;
	private String label;
	/**
	 * Numeric settings are 0 until set; the role itself can't change after construction.
	 */
	private int weight;
	private int minReviewers;
	private String instructions;
	private boolean required;
	private int score;

	public RoleEntry(ReviewerRole role) {
		this.role = role;
	}

	public ReviewerRole getRole() {
		return role;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public int getMinReviewers() {
		return minReviewers;
	}

	public void setMinReviewers(int minReviewers) {
		this.minReviewers = minReviewers;
	}

	public String getInstructions() {
		return instructions;
	}

	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	/**
	 * dueDate and daysFromAssignment are both kept; dueDateType tells which of them applies.
	 */
	private java.sql.Timestamp dueDate;
	private ReviewFrequency dueDateType;
	private int daysFromAssignment;
	private int duration;
	private int reminderDays;

	/**
	 * There is no setter for reminderDays, so it stays 0.
	 */
	public int getReminderDays() {
		return reminderDays;
	}

	/** The date the role's reviews are due, where they fall due on a set date. */
	public java.sql.Timestamp getDueDate() {
		return dueDate;
	}

	public void setDueDate(java.sql.Timestamp dueDate) {
		this.dueDate = dueDate;
	}

	/** How the due date of the role's reviews is counted: on a set date or days from the assignment. */
	public ReviewFrequency getDueDateType() {
		return dueDateType;
	}

	public void setDueDateType(ReviewFrequency dueDateType) {
		this.dueDateType = dueDateType;
	}

	/** The days after the assignment the role's reviews fall due. */
	public int getDaysFromAssignment() {
		return daysFromAssignment;
	}

	public void setDaysFromAssignment(int daysFromAssignment) {
		this.daysFromAssignment = daysFromAssignment;
	}

	/** The days a reviewer of the role has for the review. */
	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
}
