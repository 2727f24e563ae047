package com.lorlator.tx.comp.autoassign;

import com.lorlator.appl.user.name.UserName;

import java.util.Date;

/**
 * The assignment of a job profile to a user: who made it (user id and name), from what source (empty: by a rule of
 * the system) and when.
 */
public class AutoAssignment {

	private final String userId;
	private final UserName userName;
	/**
	 * An empty source means a rule of the system made the assignment, so callers must test for
	 * emptiness and not only for null.
	 */
	private final String source;
	/**
	 * The Date is stored and returned as given, so changes a caller makes to it show in the
	 * assignment.
	 */
	private final Date assignedDate;

	public AutoAssignment(String userId, UserName userName, String source, Date assignedDate) {
		this.userId = userId;
		this.userName = userName;
		this.source = source;
		this.assignedDate = assignedDate;
	}

	public String getUserId() {
		return userId;
	}

	public UserName getUserName() {
		return userName;
	}

	public String getSource() {
		return source;
	}

	public Date getAssignedDate() {
		return assignedDate;
	}
}
