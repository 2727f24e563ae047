package com.lorlator.dao.appl.assignment;

import com.lorlator.appl.assignment.AssignmentRef;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The access log of the site: one row for each transaction a user opens, with what was opened
 * and the account it was opened with.
 */
public final class AssignmentDao {

	/**
	 * accessed_at comes from the database clock, not from the application's.
	 */
	private static final String INSERT_ACCESS = "INSERT INTO access_log (user_id, access_path, assignment_id, accessed_at) "
			+ "VALUES (?, ?, ?, CURRENT_TIMESTAMP)";

	/**
	 * Also removes rows with a NULL user_id, because the inner select can't match NULL, so NOT
	 * EXISTS holds for them.
	 */
	private static final String DELETE_ORPHANS = "DELETE FROM access_log "
			+ "WHERE NOT EXISTS (SELECT 1 FROM users u WHERE u.user_id = access_log.user_id)";

	private final Connection connection;

	public AssignmentDao(final Connection connection) {
		this.connection = connection;
	}

	public AssignmentDao(final Connection connection, final ContextManager context) {
		this(connection);
	}

	/**
	 * Records that the user opened the given path, with the given account (or none).
	 */
	public void logAccess(final String userId, final String path, final String assignmentId) {
		try (PreparedStatement ps = connection.prepareStatement(INSERT_ACCESS)) {
			ps.setString(1, userId);
			ps.setString(2, path);
			ps.setString(3, assignmentId);
			ps.executeUpdate();
		} catch (final SQLException e) {
			throw new IllegalStateException("The access could not be logged: " + e.getMessage(), e);
		}
	}

	/**
	 * Brings the log up to date: drops the rows of users that no longer exist.
	 */
	public int update() throws SQLException {
		try (PreparedStatement ps = connection.prepareStatement(DELETE_ORPHANS)) {
			return ps.executeUpdate();
		}
	}

	/** The user's assignment of the transcript entry, or null. */
	public AssignmentRef findAssignment(final String userId, final String transcriptId) {
		// Null when the entry is not assigned to the user.
		return findAssignments(userId, Collections.singleton(transcriptId)).get(transcriptId);
	}

	/** The user's assignments of the transcript entries, by entry id; entries not assigned are left out. */
	public Map<String, AssignmentRef> findAssignments(final String userId, final Collection<String> transcriptIds) {
		final Map<String, AssignmentRef> found = new HashMap<>();
		// An empty IN () isn't valid SQL, so no query is run for no ids.
		if (transcriptIds.isEmpty()) {
			return found;
		}
		// One placeholder per id, e.g. three ids give IN (?, ?, ?). The user id takes index 1, so
		// the ids start at index 2.
		final String sql = "SELECT transcript_id, due_date, strict_deadline FROM transcript_assignments WHERE user_id = ? AND transcript_id IN ("
				+ String.join(", ", Collections.nCopies(transcriptIds.size(), "?")) + ")";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			int index = 1;
			ps.setString(index++, userId);
			for (final String transcriptId : transcriptIds) {
				ps.setString(index++, transcriptId);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// Keyed by the transcript id read back; where a user has several rows for one
					// entry, the last row read wins.
					found.put(rs.getString(1), new AssignmentRef(rs.getString(1), rs.getTimestamp(2), rs.getBoolean(3)));
				}
			}
		} catch (final SQLException e) {
			throw new IllegalStateException("The assignments could not be read: " + e.getMessage(), e);
		}
		return found;
	}

	/** The awarded certification of the given id (a row of certificate_awards), or null. */
	public static com.lorlator.appl.certification.AssignmentInfo findById(final Connection connection, final String assignmentId) {
		final String sql = "SELECT assignment_id, certificate_id, user_id, transcript_id, title, issued_on, expiration_date, comments, "
				+ "self_awarded, latest, external_reference_id, external_reference_text, award_reference FROM certificate_awards WHERE assignment_id = ?";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			ps.setString(1, assignmentId);
			try (ResultSet rs = ps.executeQuery()) {
				// The columns go to the constructor in the order they are selected; null when no
				// award has that id.
				return rs.next() ? new com.lorlator.appl.certification.AssignmentInfo(rs.getString(1), rs.getString(2), rs.getString(3),
						rs.getString(4), rs.getString(5), rs.getTimestamp(6), rs.getTimestamp(7), rs.getString(8), rs.getBoolean(9),
						rs.getBoolean(10), rs.getString(11), rs.getString(12), rs.getString(13)) : null;
			}
		} catch (final SQLException e) {
			throw new IllegalStateException("The award could not be read: " + e.getMessage(), e);
		}
	}
}
