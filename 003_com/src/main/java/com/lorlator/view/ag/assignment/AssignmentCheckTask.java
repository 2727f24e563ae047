/*
 * Answers, inside a database connection task, whether the learner context's user may access an
 * assignment's review, judged against the assignment as stored rather than the object held in the
 * field.
 */
package com.lorlator.view.ag.assignment;

import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.manager.LearnerContext;
import com.lorlator.appl.review.ReviewAccessChecker;
import com.lorlator.appl.user.Assignment;
import com.lorlator.core.ContextManager;
import com.lorlator.db.CheckedConnectionTask;

import java.sql.Connection;

class AssignmentCheckTask implements CheckedConnectionTask<Boolean> {

	final ContextManager contextManager;
	final ReviewReportHandler owner;
	final Assignment assignment;
	final AccessRights accessControl;
	final LearnerContext manager;
	
	AssignmentCheckTask(ReviewReportHandler owner,
			ContextManager contextManager, Assignment assignment,
			AccessRights accessControl, LearnerContext manager) {
		this.owner = owner;
		this.contextManager = contextManager;
		this.assignment = assignment;
		this.accessControl = accessControl;
		this.manager = manager;
	}

	@Override
	public Boolean perform(Connection connection) throws Exception {
		// Reloads the assignment by id on the same connection, so the access check sees the stored
		// record, not the instance passed to the constructor.
		Assignment updated = (Assignment.load(this.contextManager,
				connection, this.assignment.getId()));
		// The checker gets the reloaded assignment and the same connection, and the user id comes
		// from the learner context.
		return new ReviewAccessChecker(accessControl,
				updated, connection,
				contextManager).hasAccess(this.contextManager, this.manager.getUserId());

	}
}
