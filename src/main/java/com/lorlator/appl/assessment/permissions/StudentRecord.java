package com.lorlator.appl.assessment.permissions;

import com.lorlator.scoring.model.status.SuccessStatus;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The success status kept for a learner (student_records): where one is known, a learner's answers are checked
 * against the answer the page holds; else against the stored correct answer.
 */
public final class StudentRecord {

	private static final String STATUS_SQL = "SELECT success_status FROM student_records WHERE user_id = ?";

	private StudentRecord() {
	}

	/** The learner's success status; UNKNOWN where none is kept. */
	public static SuccessStatus getStatus(final Connection con, final String userId) throws SQLException {
		try (PreparedStatement ps = con.prepareStatement(STATUS_SQL)) {
			ps.setString(1, userId);
			try (ResultSet rs = ps.executeQuery()) {
				// Only the first row is read. valueOf needs the stored text to match a constant
				// name exactly, and other text throws IllegalArgumentException. SQL errors reach
				// the caller.
				return rs.next() && rs.getString(1) != null ? SuccessStatus.valueOf(rs.getString(1)) : SuccessStatus.UNKNOWN;
			}
		}
	}
}
