/*
 * Reads each unrevoked grant that has an expiry date or may expire into a list, then passes that
 * list to the task's two revocation passes on the same connection. Both passes share one
 * start-of-today cutoff, and the expiry pass runs before the completion check.
 */
package com.lorlator.core.dbtasks;

import com.lorlator.core.ContextManager;
import com.lorlator.core.maintenance.EnrollmentService;
import com.lorlator.graph.ConnectionCallback;
import com.lorlator.schedule.TaskContext;
import com.lorlator.util.logging.BaseLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * The work of a run of GrantRevokeTask, in one transaction: the grants that may have expired are
 * read, the temporary ones expired before today are revoked, and the permanent ones are checked
 * again against the users' completions.
 */
class CourseEntry implements ConnectionCallback<Void> {

	/**
	 * Column order must match the Booking constructor arguments read below; ordering by grant_id
	 * keeps the list in id order.
	 */
	private static final String BOOKINGS_SQL = "SELECT competency_id, user_id, grant_id, grant_date, source, temporary, expirable, "
			+ "valid_until, expiry_date FROM competency_grants WHERE revoked = FALSE AND (expiry_date IS NOT NULL OR expirable) "
			+ "ORDER BY grant_id";

	final GrantRevokeTask task;
	final TaskContext taskContext;
	final ContextManager context;
	final BaseLogger logger;

	CourseEntry(GrantRevokeTask task, TaskContext taskContext, ContextManager context, BaseLogger logger) {
		this.task = task;
		this.taskContext = taskContext;
		this.context = context;
		this.logger = logger;
	}

	@Override
	public Void perform(Connection connection) throws Exception {
		List<Booking> bookings = new ArrayList<>();
		try (PreparedStatement ps = connection.prepareStatement(BOOKINGS_SQL); ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				// JDBC gives false for a NULL flag column and null for a NULL timestamp.
				bookings.add(new Booking(rs.getString(1), rs.getString(2), rs.getString(3), rs.getTimestamp(4), rs.getString(5),
						rs.getBoolean(6), rs.getBoolean(7), rs.getTimestamp(8), rs.getTimestamp(9)));
			}
		}
		// Read once so both passes judge expiry against the same instant.
		long startOfToday = taskContext.getStartOfToday();
		task.revokeExpired(context, connection, startOfToday, bookings);
		// The enrollment service works on this same connection, so its reads see the revocations
		// just made.
		task.revokeForEntity(context, connection, new EnrollmentService(context, connection, context.getSite(), logger), startOfToday,
				bookings);
		return null;
	}
}
