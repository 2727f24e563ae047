package com.lorlator.dao.assignment;

import com.lorlator.core.ContextManager;
import com.lorlator.util.Range;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the attachments of a user's assignment.
 */
public class AssignmentQuery {

	private static final String SELECT = "SELECT attachment_id, created_at FROM assignment_attachments WHERE user_id = ? "
		+ "ORDER BY created_at";

	private final Connection connection;

	public AssignmentQuery(Connection connection, ContextManager context) {
		this.connection = connection;
	}

	/** The ids of the user's attachments added within the range; all of them where the range is null. */
	public String[] find(String userId, Range<Timestamp> added) {
		final List<String> ids = new ArrayList<String>();
		try (PreparedStatement ps = connection.prepareStatement(SELECT)) {
			ps.setString(1, userId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// The range is applied here rather than in SQL, so every attachment of the
					// user is read before filtering. The ids keep created_at order.
					if (added == null || added.contains(rs.getTimestamp(2))) {
						ids.add(rs.getString(1));
					}
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		// Empty array, never null, when nothing matches.
		return ids.toArray(new String[ids.size()]);
	}
}
