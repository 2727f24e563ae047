package com.lorlator.core;

import com.lorlator.transaction.TransactionContext;

/**
 * The user assignments the application works on. A step that broke into one (a registration made
 * while a user assignment is open) hands it back here when done: the assignment resumes by taking
 * the user back to the start page of the transaction servlet.
 */
public final class AssignmentManager {

	static final AssignmentManager SHARED = new AssignmentManager();

	private AssignmentManager() {
	}

	public Assignment getAssignment(final String assignmentId) {
		// No lookup: any id, known or not, gives a new Assignment.
		return new Assignment(assignmentId);
	}

	/** One open user assignment. */
	public static final class Assignment {

		private final String id;

		Assignment(final String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}

		/** Goes on with the assignment once the step that broke into it is done. */
		public void resume(final TransactionContext context) {
			// Only the redirect's query string is set, to empty; the assignment's id plays no part
			// in resuming.
			context.setRedirectQueryString("");
		}
	}
}
