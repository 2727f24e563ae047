package com.lorlator.appl.learningpath;

import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.language.AbstractLanguageManager;
import com.lorlator.appl.transcript.HistoryDescriptor;
import com.lorlator.appl.transcript.UserTrainingHistoryDescriptorData;
import com.lorlator.appl.user.User;
import com.lorlator.error.AppException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Owner of the learning path load tasks (LearningPathInitTask); the report flags hold one.
 */
public class JdbcExecutor
{
	/**
	 * Loads the training histories afresh: each entry of each history is read again from its
	 * transcript (entries whose transcript is gone stay as they are).
	 */
	public static void loadHistories(final Connection connection, final Collection<UserTrainingHistoryDescriptorData> histories) {
		final String sql = "SELECT t.transcript_id, c.code, c.language_id, t.status, t.completion_date, t.end_date, t.expiry_date"
				+ " FROM transcripts t JOIN courses c ON c.course_id = t.course_id WHERE t.transcript_id = ?";
		// One statement is prepared for all entries of all histories; only its parameter changes
		// per entry.
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			for (final UserTrainingHistoryDescriptorData history : histories) {
				// setValue changes only the entry's value, so writing during the iteration keeps
				// the iterator valid.
				for (final Map.Entry<String, HistoryDescriptor> entry : history.map.entrySet()) {
					ps.setString(1, entry.getValue().transcriptId);
					try (ResultSet rs = ps.executeQuery()) {
						if (rs.next()) {
							// The map key stays the third value; an entry whose transcript has no
							// row keeps its old descriptor.
							entry.setValue(new HistoryDescriptor(rs.getString(1), rs.getString(2), entry.getKey(), rs.getString(3),
									CourseStatus.fromCode(rs.getInt(4)), rs.getTimestamp(5), rs.getTimestamp(6), rs.getTimestamp(7)));
						}
					}
				}
			}
		} catch (SQLException e) {
			// Only the message of the SQLException goes into the AppException.
			throw new AppException("The training histories can't be read: " + e.getMessage());
		}
	}

	/**
	 * Resolves the pending items, in the given order: each one's bundle in the user's language goes
	 * into the descriptors under its id, and the item is no longer pending.
	 */
	public static void resolveItems(final Map descriptors, final AbstractLanguageManager<?, ?> languages, final Map pendingItems,
			final List ordering, final User user) {
		// Bundles are loaded once, for all pending ids, before any id is removed.
		final Map<String, ?> bundles = languages.loadForUser(user, pendingItems.keySet());
		// The order follows the list; ids that are not pending or have no bundle are skipped and
		// stay pending.
		for (final Object id : ordering) {
			if (pendingItems.containsKey(id) && bundles.containsKey(id)) {
				descriptors.put(id, bundles.get(id));
				// The loop walks ordering, not pendingItems, so removing here does not disturb it.
				pendingItems.remove(id);
			}
		}
	}
}
