package com.lorlator.core.dbtasks;

import com.lorlator.core.ContextManager;
import com.lorlator.core.jdbc.ConnectionTask;
import com.lorlator.util.logging.BaseLogger;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * Service running the database tasks; owner of the persist actions and row mappers of this package.
 */
class DbTaskService {
	final List<ConnectionTask> tasks = new ArrayList<>();
	long lastRun;

	/**
	 * Runs the service's database tasks, in order, on the connection for the context, and notes
	 * the time of the run.
	 */
	static void process(DbTaskService service, ContextManager context, Connection connection, BaseLogger logger, long now)
			throws Exception {
		// Tasks run in list order; the first that throws stops the rest and lastRun keeps its old
		// value.
		for (ConnectionTask task : service.tasks) {
			task.execute(connection, context);
		}
		// Set only after every task succeeded; the time is the caller's, not read here.
		service.lastRun = now;
	}
}
