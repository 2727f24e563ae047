package com.lorlator.appl.jobs;

import com.lorlator.core.ContextManager;
import com.lorlator.logging.Roster;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

/**
 * Assigns job profiles to a user and takes them away (table user_job_profiles).
 */
public final class JobAssignmentService {

	private JobAssignmentService() {
	}

	/**
	 * Assigns the job profiles to the user, as made by the acting user from the given source (null: by the user), on the
	 * given date (null: now); profiles already assigned stay as they are. Whether every profile is now assigned.
	 */
	public static boolean assign(Connection connection, ContextManager context, String actorId, String userId, String assignedBy,
			String source, List<String> jobProfileIds, Date date) {
		// One timestamp is taken for the whole call, so every row written here carries the same
		// assigned_date.
		Timestamp when = date == null ? new Timestamp(context.getCurrentDate().getTime()) : new Timestamp(date.getTime());
		// INSERT IGNORE skips a row whose key already exists, so an existing assignment keeps its
		// assigner, date and source.
		try (PreparedStatement ps = connection.prepareStatement("INSERT IGNORE INTO user_job_profiles (user_id, profile_id, assigned_by, assigned_date, source) VALUES (?, ?, ?, ?, ?)")) {
			for (String id : jobProfileIds) {
				ps.setString(1, userId);
				ps.setString(2, id);
				// With no assignedBy, the acting user is recorded as the assigner.
				ps.setString(3, assignedBy != null ? assignedBy : actorId);
				ps.setTimestamp(4, when);
				ps.setString(5, source);
				ps.executeUpdate();
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		// Reached only when every insert ran; a failing insert throws instead of returning false.
		return true;
	}

	/** Takes the job profile away from the user. */
	public static void unassign(Connection connection, ContextManager context, Roster logger, String jobProfileId, String userId) {
		// Removing a profile the user does not have deletes nothing and raises no error.
		try (PreparedStatement ps = connection.prepareStatement("DELETE FROM user_job_profiles WHERE user_id = ? AND profile_id = ?")) {
			ps.setString(1, userId);
			ps.setString(2, jobProfileId);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
