package com.lorlator.appl.ad.approval;

import com.lorlator.appl.esignature.ESignatureContext;
import com.lorlator.dao.appl.question.approval.QuestionApprovalDao;
import com.lorlator.transaction.TransactionContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * The approval workflow of questions: the status a question stands at (0 none, 1 submitted, 2 in
 * review, 3 approved, 5 and 6 the later steps) and the notes written on it.
 */
public final class QuestionApprovalService {

	private QuestionApprovalService() {
	}

	/** Adds the note to the question. */
	public static void saveNote(final Connection connection, final String questionId, final String note, final ESignatureContext signature)
			throws SQLException {
		// The note is stored as type NOTE, written by the signature's last updater.
		QuestionApprovalDao.insertNote(connection, questionId, "NOTE", signature.getLastUpdatedByUid(), note, signature);
	}

	/** Sets the question's approval status, with the comment given; the question must exist. */
	public static void updateStatus(final TransactionContext context, final String questionId, final int status, final String comment)
			throws SQLException, QuestionApprovalException {
		// Checked first, so an unknown question fails before any approval row is written.
		try (PreparedStatement statement = context.getConnection().prepareStatement("SELECT 1 FROM questions WHERE question_id = ?")) {
			statement.setString(1, questionId);
			try (ResultSet rows = statement.executeQuery()) {
				if (!rows.next()) {
					throw new QuestionApprovalException(null);
				}
			}
		}
		// MySQL upsert: where the row's unique key already exists, status, comment, updater and
		// time are overwritten, so no earlier status is kept.
		try (PreparedStatement statement = context.getConnection().prepareStatement(
				"INSERT INTO question_approvals (question_id, status, status_comment, updated_by, updated_on) VALUES (?, ?, ?, ?, ?)"
						+ " ON DUPLICATE KEY UPDATE status = VALUES(status), status_comment = VALUES(status_comment),"
						+ " updated_by = VALUES(updated_by), updated_on = VALUES(updated_on)")) {
			statement.setString(1, questionId);
			// The status is not checked against the known values; any int is stored.
			statement.setInt(2, status);
			statement.setString(3, comment);
			// The updater is null when the context has no assignment.
			statement.setString(4, context.assignmentId().orNull());
			// The time comes from the application's clock, not the database's.
			statement.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
			statement.executeUpdate();
		}
	}
}
