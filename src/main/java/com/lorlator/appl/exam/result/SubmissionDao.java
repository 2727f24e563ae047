package com.lorlator.appl.exam.result;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import com.lorlator.hierarchy.Clock;
import com.lorlator.persistence.ActionType;
import com.lorlator.persistence.DataAccess;
import com.lorlator.tracking.result.status.Outcome;

/**
 * The result of a submission (attempt): its score, the score there is, and a grade set by hand.
 */
public class SubmissionDao {

	private final double score;
	private final double maxScore;
	private final String gradeOverride;

	public SubmissionDao(double score, double maxScore, String gradeOverride) {
		this.score = score;
		this.maxScore = maxScore;
		this.gradeOverride = gradeOverride;
	}

	public static SubmissionDao load(Connection connection, String submissionKey) throws SQLException {
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT score, max_score, grade_override FROM assessment_attempts WHERE attempt_id = ?")) {
			ps.setString(1, submissionKey);
			try (ResultSet rs = ps.executeQuery()) {
				// No row gives a score and maximum of 0.0 and no override; SQL NULL scores
				// likewise read as 0.0.
				return rs.next() ? new SubmissionDao(rs.getDouble(1), rs.getDouble(2), rs.getString(3))
						: new SubmissionDao(0.0, 0.0, null);
			}
		}
	}

	public double getScore() {
		return score;
	}

	public double getMaxScore() {
		return maxScore;
	}

	public String getGradeOverride() {
		return gradeOverride;
	}

	/**
	 * Set only by find; objects from load or the constructor keep a null user and date and a
	 * PENDING outcome.
	 */
	private String userId;
	private Timestamp submittedOn;
	private Outcome resultOutcome = Outcome.PENDING;

	/** The submission of that attempt with its user, when it was handed in and its recorded outcome; null where there is none. */
	public static SubmissionDao find(Connection connection, String attemptId) {
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT score, max_score, grade_override, user_id, finished, outcome FROM assessment_attempts WHERE attempt_id = ?")) {
			ps.setString(1, attemptId);
			try (ResultSet rs = ps.executeQuery()) {
				// Unlike load, a missing attempt gives null here.
				if (!rs.next()) {
					return null;
				}
				SubmissionDao submission = new SubmissionDao(rs.getDouble(1), rs.getDouble(2), rs.getString(3));
				submission.userId = rs.getString(4);
				submission.submittedOn = rs.getTimestamp(5);
				submission.resultOutcome = Outcome.fromCode(rs.getString(6));
				return submission;
			}
		} catch (SQLException e) {
			// The SQLException is wrapped unchecked so callers need not declare it; the same holds
			// in the methods below.
			throw new IllegalStateException(e);
		}
	}

	/** The recorded outcome of the attempt; PENDING where there is none. */
	public static Outcome findOutcome(Connection connection, String attemptId) {
		SubmissionDao submission = find(connection, attemptId);
		// A missing attempt counts as PENDING, the same as an attempt with no outcome read.
		return submission == null ? Outcome.PENDING : submission.getResultOutcome();
	}

	/** Hands the attempt in now, where it is not yet, and tells the handler of the change. */
	public static void markSubmitted(Connection connection, String attemptId, DataAccess handler) {
		try (PreparedStatement ps = connection.prepareStatement(
				"UPDATE assessment_attempts SET finished = ? WHERE attempt_id = ? AND finished IS NULL")) {
			ps.setTimestamp(1, Clock.now());
			ps.setString(2, attemptId);
			// The handler hears only of a real change; a repeat call or an unknown attempt id
			// tells it nothing.
			if (ps.executeUpdate() > 0) {
				handler.update(connection, ActionType.TRANSCRIPT, attemptId);
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Records the range the scores of the submissions of a grade type span (table grade_score_ranges), signed
	 * by whoever made the change.
	 */
	public static void record(Connection connection, float lowest, float highest, String gradeType,
			com.lorlator.appl.esignature.ESignature2 signature) {
		// On a duplicate key the row is updated instead, so recording again replaces the range and
		// the signature; the signature's meaning is not stored.
		try (PreparedStatement ps = connection.prepareStatement("INSERT INTO grade_score_ranges"
				+ " (grade_type, lowest_score, highest_score, last_updated_by, last_updated_date, updater_legal_name) VALUES (?, ?, ?, ?, ?, ?)"
				+ " ON DUPLICATE KEY UPDATE lowest_score = VALUES(lowest_score), highest_score = VALUES(highest_score),"
				+ " last_updated_by = VALUES(last_updated_by), last_updated_date = VALUES(last_updated_date),"
				+ " updater_legal_name = VALUES(updater_legal_name)")) {
			ps.setString(1, gradeType);
			ps.setFloat(2, lowest);
			ps.setFloat(3, highest);
			ps.setString(4, signature == null ? null : signature.getLastUpdatedByUid());
			// With no signature, or one without a date, the time is stamped now.
			ps.setTimestamp(5, signature == null || signature.getLastUpdatedDate() == null ? Clock.now() : signature.getLastUpdatedDate());
			ps.setString(6, signature == null ? null : signature.getUpdaterLegalName());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getUserId() {
		return userId;
	}

	public Timestamp getSubmittedOn() {
		return submittedOn;
	}

	public Outcome getResultOutcome() {
		return resultOutcome;
	}
}
