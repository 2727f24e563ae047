/*
 * Reads a session's milestones from session_milestones into RegradeEntry objects, earliest start
 * date first, through the connection held from construction.
 */
package com.lorlator.appl.enrollment;

import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the milestone dates of a session, earliest first.
 */
public class RegradeEntryLoader {

	private static final String SELECT_MILESTONES = "SELECT start_date, end_date FROM session_milestones WHERE session_id = ? ORDER BY start_date";

	private final Connection connection;

	public RegradeEntryLoader(Connection connection, ContextManager contextManager) {
		this.connection = connection;
	}

	/**
	 * Returns an empty list when the session has no milestones. SQL errors reach the caller.
	 * Statement and result set close through try-with-resources.
	 */
	public List<RegradeEntry> load(String sessionId) throws SQLException {
		List<RegradeEntry> entries = new ArrayList<RegradeEntry>();
		try (PreparedStatement ps = connection.prepareStatement(SELECT_MILESTONES)) {
			ps.setString(1, sessionId);
			try (ResultSet rs = ps.executeQuery()) {
				// A SQL NULL date column gives a null Date in the entry.
				while (rs.next())
					entries.add(new RegradeEntry(rs.getTimestamp(1), rs.getTimestamp(2)));
			}
		}
		return entries;
	}
}
