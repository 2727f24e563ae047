/*
 * Connection task run by SyncTask: it prepares the connection when the settings say so, then runs
 * a PatchStep with the job's context and the task's session.
 */
package com.lorlator.appl.enrollment3;

import com.lorlator.appl.enrollment3.rule.PatchStep;
import com.lorlator.db.CheckedConnectionTask;
import com.lorlator.util.ResourceUtil;

import java.sql.Connection;

class SyncTaskAction implements CheckedConnectionTask<Boolean> {
	@Override
	public Boolean perform(Connection connection) throws Exception {
		try {
			if (SyncJob.getContext(task.loader).getSettings().isPreparationEnabled()) {
				ResourceUtil.prepare(connection, 1);
			}
		} catch (final Exception e) {
			// unwrap returns the exception unchanged, so the original is rethrown.
			throw unwrap(e);
		}
		new PatchStep(SyncJob.getContext(task.loader), connection, task.session).run();
		return Boolean.TRUE;
	}

	private static Exception unwrap(Exception source) {
		return source;
	}

	final SyncTask task;

	SyncTaskAction(SyncTask source) {
		task = source;
	}
}
