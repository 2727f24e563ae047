package com.lorlator.custom.t.approval;

import com.lorlator.core.ContextScope;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Counts the enrollments that wait for approval, so that the seats they will take can be
 * deducted from the seats shown as left.
 */
public final class ApprovalCounter {

	/** The status of a request that waits for approval (table enrollment_requests). */
	public static final String PENDING = "PENDING";

	private ApprovalCounter() {
	}

	/** The requests for the item (session) of the module that wait for approval. */
	public static int countPending(final ContextScope site, final Connection connection, final String moduleId, final String itemId) {
		try (PreparedStatement ps = connection.prepareStatement("SELECT COUNT(*) FROM enrollment_requests WHERE course_id = ? AND status = ?")) {
			ps.setString(1, itemId);
			ps.setString(2, PENDING);
			try (ResultSet rs = ps.executeQuery()) {
				// COUNT(*) always yields one row, so the zero branch is reached only if the driver
				// returns none.
				return rs.next() ? rs.getInt(1) : 0;
			}
		} catch (SQLException e) {
			// The SQLException is wrapped in an unchecked exception, so callers need no throws
			// clause. The cause is kept.
			throw new IllegalStateException(e);
		}
	}

	/** The seats left less the pending ones, never below zero. */
	public static int differenceOrZero(final int seatsLeft, final int pending) {
		// For example, 5 seats left with 7 pending gives 0, not -2, and 5 with 2 pending gives 3.
		return Math.max(0, seatsLeft - pending);
	}
}
