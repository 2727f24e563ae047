package com.lorlator.core.maintenance;

import com.lorlator.core.ContextManager;
import com.lorlator.graph.ConnectionCallback;
import com.lorlator.schedule.TaskContext;
import com.lorlator.util.logging.BaseLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * The work of a run of the grant revoker, in one transaction: the grants that may have expired
 * before today are read, the temporary ones among those expired are revoked, and the permanent
 * ones are checked again against the users' completions.
 */
class RevokeTransactionCallback implements ConnectionCallback<Void> {

	/**
	 * Ordered by grant_id so every run goes over the grants in the same order.
	 */
	private static final String CANDIDATES_SQL = "SELECT competency_id, user_id, grant_id, grant_date, expiry_date, valid_until, "
			+ "expirable, temporary, source FROM competency_grants WHERE revoked = FALSE AND (expiry_date IS NOT NULL OR expirable) "
			+ "ORDER BY grant_id";

	final GrantRevoker revoker;
	final TaskContext taskContext;
	final ContextManager contextManager;
	final BaseLogger logger;

	RevokeTransactionCallback(GrantRevoker revoker, TaskContext taskContext, ContextManager contextManager, BaseLogger logger) {
		this.revoker = revoker;
		this.taskContext = taskContext;
		this.contextManager = contextManager;
		this.logger = logger;
	}

	@Override
	public Void perform(Connection connection) throws Exception {
		List<GrantRecord> grants = new ArrayList<>();
		// All candidates are read and the statement closed before anything on the connection is
		// changed.
		try (PreparedStatement ps = connection.prepareStatement(CANDIDATES_SQL); ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				// Column order must match the GrantRecord constructor: competency, user, grant,
				// then the dates and flags.
				grants.add(new GrantRecord(rs.getString(1), rs.getString(2), rs.getString(3), rs.getTimestamp(4), rs.getTimestamp(5),
						rs.getTimestamp(6), rs.getBoolean(7), rs.getBoolean(8), rs.getString(9)));
			}
		}
		// Read once so both steps judge expiry against the same start of today.
		long startOfToday = taskContext.getStartOfToday();
		revoker.revokeGrants(contextManager, connection, startOfToday, grants);
		// Both steps get the same list, as read before any revocation of this run.
		revoker.processRevocations(contextManager, connection,
				new EnrollmentService(contextManager, connection, contextManager.getSite(), logger), startOfToday, grants);
		return null;
	}
}
