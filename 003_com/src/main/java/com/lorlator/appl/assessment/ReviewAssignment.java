/*
 * Holds one reviewer's assignment on a review task as a read-only row: identity, stage, state, due
 * date and optional progress. getPercentComplete hands the stored state to the ReviewProgress, and
 * formatName rebuilds a UserName from the pid and name parts for a NameFormat to render.
 */
package com.lorlator.appl.assessment;

import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.UserName;

import java.sql.Timestamp;

public class ReviewAssignment {
	private String taskId;
	private String label;
	private ReviewStage status;
	private String userId;
	private String firstName;
	private String lastName;
	private String note;
	private RecipientRole roleType;
	private ReviewState state;
	private Timestamp dueDate;
	private ReviewProgress progress;
	private String pid;

	public ReviewAssignment(String taskId, String label, ReviewStage status, String userId, String firstName, String lastName,
			String note, RecipientRole roleType, ReviewState state, Timestamp dueDate, ReviewProgress progress, String pid) {
		this.taskId = taskId;
		this.label = label;
		this.status = status;
		this.userId = userId;
		this.firstName = firstName;
		this.lastName = lastName;
		this.note = note;
		this.roleType = roleType;
		this.state = state;
		this.dueDate = dueDate;
		this.progress = progress;
		this.pid = pid;
	}

	/**
	 * True only when the assignment belongs to the given user and is still at the SELECT_REVIEWER
	 * stage. A null stored userId throws here, while a null argument just yields false.
	 */
	public boolean matchesSelectReviewer(String userIdToMatch) {
		return this.userId.equals(userIdToMatch) && status == ReviewStage.SELECT_REVIEWER;
	}

	public String getTaskId() {
		return taskId;
	}

	public String getLabel() {
		return label;
	}

	public ReviewStage getStatus() {
		return status;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getUserId() {
		return userId;
	}

	public String getNote() {
		return note;
	}

	public RecipientRole getRoleType() {
		return roleType;
	}

	public ReviewState getState() {
		return state;
	}

	public Timestamp getDueDate() {
		return dueDate;
	}

	public boolean hasProgress() {
		return progress != null;
	}

	/**
	 * Returns 0 when no progress was supplied. Otherwise ReviewProgress computes the percent from
	 * this assignment's state, so the same counts give different percents for FINISHED and
	 * unfinished states.
	 */
	public int getPercentComplete() {
		if (progress == null)
			return 0;
		return progress.getPercentFor(state);
	}

	public String formatName(NameFormat nameFormat) {
		// A new UserName is built on every call from the pid and the current name fields; nothing
		// is cached.
		UserName userName = new UserName(pid, getFirstName(), getLastName());
		return nameFormat.formatNameAndPid(userName);
	}
}
