package com.lorlator.tx.comment;

import com.lorlator.transaction.TransactionContext;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Keeps the review summary of a course (number of reviews and sum of ratings) in step with its
 * reviews.
 */
public final class SetPeerComm {

	private SetPeerComm() {
	}

	/** Counts the course's reviews that are not deleted again and stores the result. */
	public static void recalculate(TransactionContext context, String courseId) {
		// Upserts the course's summary row and overwrites both totals with fresh ones. This relies
		// on course_id being a unique key of peer_comment_summary.
		try (PreparedStatement ps = context.getConnection().prepareStatement(
				"INSERT INTO peer_comment_summary (course_id, comment_count, rating_total)"
						+ " SELECT ?, COUNT(*), COALESCE(SUM(rating), 0) FROM peer_comment WHERE course_id = ? AND deleted_date IS NULL"
						+ " ON DUPLICATE KEY UPDATE comment_count = VALUES(comment_count), rating_total = VALUES(rating_total)")) {
			// The course id is bound twice: once as the stored key and once in the filter.
			ps.setString(1, courseId);
			ps.setString(2, courseId);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
