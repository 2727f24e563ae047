package com.lorlator.dao.appl.course;

import com.lorlator.appl.esignature.ESignatureContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

/** Writes of the enrollment path that have no DAO of their own. */
public final class DaoImpl {

	private DaoImpl() {
	}

	/** Records the electronic signature given for a learner's enrollment into a course session. */
	public static void insertSignature(Connection connection, String userId, String courseId, String sessionId, ESignatureContext signature) {
		try (PreparedStatement ps = connection.prepareStatement(
				"INSERT INTO enrollment_signatures (user_id, course_id, session_id, signed_by, signed_at) VALUES (?, ?, ?, ?, ?)")) {
			ps.setString(1, userId);
			ps.setString(2, courseId);
			ps.setString(3, sessionId);
			// The signer recorded is the signature's last updater, which need not be the enrolled
			// learner.
			ps.setString(4, signature.getLastUpdatedByUid());
			// The time comes from the application's clock at insert, not from the signature.
			ps.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
