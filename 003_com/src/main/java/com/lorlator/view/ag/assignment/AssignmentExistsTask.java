/*
 * Reports, inside a database connection task, whether the learner context's user has at least one
 * user relation row.
 */
package com.lorlator.view.ag.assignment;

import com.lorlator.appl.manager.LearnerContext;
import com.lorlator.dao.appl.relation.UserRelationDao;
import com.lorlator.db.CheckedConnectionTask;

import java.sql.Connection;

class AssignmentExistsTask implements CheckedConnectionTask<Boolean> {

	final ManagerReportHandler owner;
	final LearnerContext manager;
	
	AssignmentExistsTask(ManagerReportHandler owner, LearnerContext manager) {
		this.owner = owner;
		this.manager = manager;
	}

	@Override
	public Boolean perform(Connection connection) throws Exception {
		try {
			// Gives true when the lookup by user id returns a non-empty list, and false when it is
			// empty.
			return (
					new UserRelationDao(connection)
							.findByUser(this.manager.getUserId()).isEmpty() == false);
		} catch (Exception e) {
			throw unwrap(e);
		}
	}

	private static Exception unwrap(Exception e) {
		return e;
	}
}
