package com.lorlator.appl.assessment;

import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

/**
 * Sets the status of a user's transcript entries of modules: an exemption marks each named module
 * exempt (waived) with the reason given, unless the user has completed it already.
 */
public class StatusUpdater {

	private static final String FIND_SQL = "SELECT transcript_id, status FROM transcripts WHERE user_id = ? AND course_id = ?";

	private static final String UPDATE_SQL = "UPDATE transcripts SET status = ?, comments = ? WHERE transcript_id = ?";

	private static final String INSERT_SQL =
		"INSERT INTO transcripts (transcript_id, user_id, course_id, status, comments) VALUES (?, ?, ?, ?, ?)";

	private final Connection connection;

	public StatusUpdater(Connection connection, ContextManager context) {
		this.connection = connection;
	}

	/**
	 * Exempts the user from the modules of the comma-separated list, giving the reason; a module
	 * the user has no entry of gets one.
	 */
	public void exempt(String reason, String modules, User user) {
		// A null list or user does nothing and raises no error.
		if (modules == null || user == null) {
			return;
		}
		final int exempt = CourseStatus.WAIVER_EXEMPT.getCode();
		try {
			// Names are trimmed and blank ones skipped, so "a, ,b" handles a and b only.
			for (String module : modules.split(",")) {
				module = module.trim();
				if (module.isEmpty()) {
					continue;
				}
				boolean found = false;
				try (PreparedStatement find = connection.prepareStatement(FIND_SQL)) {
					find.setString(1, user.getUserId());
					find.setString(2, module);
					try (ResultSet rs = find.executeQuery()) {
						while (rs.next()) {
							found = true;
							// Completed entries keep their status and comments. Every other
							// matching entry is overwritten, including one already exempt.
							if (!CourseStatus.isCompleted(CourseStatus.fromCode(rs.getInt(2)))) {
								try (PreparedStatement update = connection.prepareStatement(UPDATE_SQL)) {
									update.setInt(1, exempt);
									update.setString(2, reason);
									update.setString(3, rs.getString(1));
									update.executeUpdate();
								}
							}
						}
					}
				}
				// found is set by any entry, completed or not, so a completed module gets neither
				// an update nor a new row.
				if (!found) {
					try (PreparedStatement insert = connection.prepareStatement(INSERT_SQL)) {
						// A new entry gets a random UUID as transcript_id.
						insert.setString(1, UUID.randomUUID().toString());
						insert.setString(2, user.getUserId());
						insert.setString(3, module);
						insert.setInt(4, exempt);
						insert.setString(5, reason);
						insert.executeUpdate();
					}
				}
			}
		} catch (SQLException e) {
			// Nothing here commits or rolls back. Modules handled before the failure stay written
			// unless the caller's transaction undoes them.
			throw new IllegalStateException(e);
		}
	}
}
