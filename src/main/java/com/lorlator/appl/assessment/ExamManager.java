/*
 * Saves a user's assessment. save passes every setting to Assessment.insert on the held
 * connection, then writes the assessment's language into its tests row with a second statement.
 * saveAnswers hands answer settings to AnswersDao on the same connection. The manager also keeps a
 * LocalizedTitles, built once from the connection, context and user, which titles() returns.
 */
package com.lorlator.appl.assessment;

import com.lorlator.appl.LocalizedException;
import com.lorlator.appl.ar.assessment.Answers;
import com.lorlator.appl.ar.assessment.Assessment;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.language.LocalizedTitles;
import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.appl.quiz.ExamType;
import com.lorlator.appl.user.User;
import com.lorlator.core.AssessmentContext;
import com.lorlator.dao.appl.assessment.exam.AnswersDao;
import com.lorlator.util.Period;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Saves assessments for a user: the assessment row, its language, its language bundles and its answer settings.
 */
public class ExamManager {

	/**
	 * Every statement this manager runs goes through this one connection, so they all share
	 * whatever transaction the caller has open on it.
	 */
	private final Connection connection;
	private final LocalizedTitles titles;

	public ExamManager(Connection connection, AssessmentContext context, String userId, User user) {
		this.connection = connection;
		// Built once here; each titles() call returns this same object rather than a new one.
		this.titles = new LocalizedTitles(connection, context, user);
	}

	public LocalizedTitles titles() {
		return titles;
	}

	/** Saves a new assessment ({@link Assessment#insert}) in the given language. */
	public void save(String key, int step, String userId, boolean optional, int position, Category category, boolean autoGrade, float weight,
			String title, String creatorId, String description, ExamType type, long deadline, boolean timed, boolean locked, Date startDate,
			Date endDate, Period period, boolean editable, boolean verbose, boolean reviewable, boolean sealed, String revision, boolean flagged,
			float ratio, String comment, ScoreUnit scoring, String label, Integer limit, String tag, boolean retake, boolean shared,
			boolean graded, String randomCode, String groupName, int sortOrder, int questionCount, String source, SignatureContext context,
			boolean visible, boolean transferable, Timestamp createdAt, Timestamp updatedAt, SystemLanguage language, Modality modality,
			boolean signed, boolean witnessed, String signatureText, boolean archived, boolean notified, String ownerName, boolean submitted) {
		Assessment.insert(connection, key, step, userId, optional, position, category, autoGrade, weight, title, creatorId, description, type,
			deadline, timed, locked, startDate, endDate, period, editable, verbose, reviewable, sealed, revision, flagged, ratio, comment, scoring,
			label, limit, tag, retake, shared, graded, randomCode, groupName, sortOrder, questionCount, source, context, visible, transferable,
			createdAt, updatedAt, modality, signed, witnessed, signatureText, archived, notified, ownerName, submitted);
		// Runs after the insert because it finds the row by test_id = key, which must exist first.
		// If no row matches, executeUpdate changes nothing and raises no error, so the language is
		// silently not stored.
		try (PreparedStatement ps = connection.prepareStatement("UPDATE tests SET language_id = ? WHERE test_id = ?")) {
			ps.setString(1, language.getId());
			ps.setString(2, key);
			ps.executeUpdate();
		} catch (SQLException e) {
			// The failure is rethrown unchecked. The row Assessment.insert already wrote is not
			// removed here, so undoing it is up to the caller's transaction.
			throw new IllegalStateException(e);
		}
	}

	/** Saves the answer settings of the assessment they name. */
	public void saveAnswers(Answers answers, SignatureContext signature) throws LocalizedException {
		new AnswersDao(connection).save(answers, signature);
	}
}
