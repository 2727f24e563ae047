package com.lorlator.dao.appl.assessment;

import com.lorlator.appl.esignature.SignatureContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Reads the answers a question is graded by and saves the grades: the correct answer of a question (table
 * question_answer_keys) and the answer given under a key to a question of an assessment, with its grade (table
 * assessment_answers).
 */
public class RegradeParams {

	private static final String CORRECT_SQL = "SELECT correct_answer FROM question_answer_keys WHERE answer_key = ?";

	private static final String ANSWER_SQL = "SELECT answer FROM assessment_answers"
		+ " WHERE answer_key = ? AND assessment_id = ? AND question_number = ?";

	/**
	 * Creates or overwrites the grade on the table's unique key. A second grading replaces grade,
	 * status, grader and time, and leaves the given answer as it was.
	 */
	private static final String SAVE_SQL = "INSERT INTO assessment_answers"
		+ " (answer_key, assessment_id, question_number, grade, grade_status, graded_by, graded_at) VALUES (?, ?, ?, ?, ?, ?, ?)"
		+ " ON DUPLICATE KEY UPDATE grade = VALUES(grade), grade_status = VALUES(grade_status),"
		+ " graded_by = VALUES(graded_by), graded_at = VALUES(graded_at)";

	private final Connection connection;

	public RegradeParams(Connection connection) {
		this.connection = connection;
	}

	/** The correct answer stored under the key, or null when there is none. */
	public String getCorrectAnswer(String key) {
		try (PreparedStatement ps = connection.prepareStatement(CORRECT_SQL)) {
			ps.setString(1, key);
			return readString(ps);
		} catch (SQLException e) {
			// SQLException is wrapped unchecked, as in every method here.
			throw new IllegalStateException(e);
		}
	}

	/** The answer given under the key to that question of the assessment, or null when there is none. */
	public String getStudentAnswer(String key, int assessmentId, int questionNumber) {
		try (PreparedStatement ps = connection.prepareStatement(ANSWER_SQL)) {
			ps.setString(1, key);
			ps.setInt(2, assessmentId);
			ps.setInt(3, questionNumber);
			return readString(ps);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Saves the grade of the answer given under the key to that question, signed by the signature's user. */
	public void saveGrade(String key, int assessmentId, int questionNumber, float grade, int gradeStatus,
			SignatureContext signature) {
		try (PreparedStatement ps = connection.prepareStatement(SAVE_SQL)) {
			ps.setString(1, key);
			ps.setInt(2, assessmentId);
			ps.setInt(3, questionNumber);
			ps.setFloat(4, grade);
			ps.setInt(5, gradeStatus);
			// Without a signature the grade is saved with no grader.
			ps.setString(6, signature == null ? null : signature.getLastUpdatedByUid());
			// The signature's date is used when there is one; otherwise, or with no signature, the
			// time of this call.
			ps.setTimestamp(7, signature == null || signature.getLastUpdatedDate() == null
				? new Timestamp(System.currentTimeMillis()) : signature.getLastUpdatedDate());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Only the first row counts; no row and a NULL value both give null, so callers can't tell
	 * them apart.
	 */
	private static String readString(PreparedStatement ps) throws SQLException {
		try (ResultSet rs = ps.executeQuery()) {
			return rs.next() ? rs.getString(1) : null;
		}
	}
}
