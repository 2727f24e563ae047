/*
 * Builds Question objects from exam_sections rows and gives each the PdfRow list from
 * question_answer_rows, ordered by sequence. load lists a test's section numbers, then calls
 * findQuestion for each, which calls loadRows. updateScore writes score and limit back. Each
 * SQLException is rethrown as an unchecked IllegalStateException, and statements are closed by
 * try-with-resources.
 */
package com.lorlator.dao.appl.signoff;

import com.lorlator.appl.ar.assessment.PdfRow;
import com.lorlator.appl.ar.assessment.Question;
import com.lorlator.appl.ar.assessment.TimeLimitMode;
import com.lorlator.appl.assessment.ScoreUnit;
import com.lorlator.appl.assessment.ScoringMode;
import com.lorlator.appl.esignature.SignatureContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the questions (sections) of an assessment as they are stored (table exam_sections), each with the answer
 * rows saved for it (table question_answer_rows).
 */
public final class QuestionRepository {

	/**
	 * Columns are read by index, so their order here must match the getters in findQuestion:
	 * row_count is 1 and code is 15.
	 */
	private static final String QUESTION_SQL = "SELECT row_count, column_count, legacy_label, title, score_limit, enabled, weight, score,"
		+ " scoring, sequence, required, weight_mode, time_limit, time_limit_mode, code FROM exam_sections WHERE test_id = ? AND section_no = ?";

	private static final String POSITIONS_SQL = "SELECT section_no FROM exam_sections WHERE test_id = ? ORDER BY section_no";

	private static final String SCORE_SQL = "UPDATE exam_sections SET score = ?, score_limit = ? WHERE test_id = ? AND section_no = ?";

	private static final String ROWS_SQL = "SELECT sequence, answer_key, indent, left_margin, right_margin, line_count FROM question_answer_rows"
		+ " WHERE question_name = ? AND position = ? ORDER BY sequence";

	private QuestionRepository() {
	}

	/** The question of that number in the assessment, with its answer rows; null where there is none. */
	public static Question findQuestion(Connection connection, String assessmentId, int position) {
		try (PreparedStatement ps = connection.prepareStatement(QUESTION_SQL)) {
			ps.setString(1, assessmentId);
			ps.setInt(2, position);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				// The three enum columns go through valueOf, so a stored null, or a name with no
				// matching constant in ScoreUnit, ScoringMode or TimeLimitMode, makes this throw
				// instead of returning.
				Question question = new Question(assessmentId, position, rs.getInt(1), rs.getInt(2), rs.getString(3), rs.getString(4),
					rs.getInt(5), rs.getBoolean(6), rs.getFloat(7), rs.getFloat(8), ScoreUnit.valueOf(rs.getString(9)), rs.getInt(10),
					rs.getBoolean(11), ScoringMode.valueOf(rs.getString(12)), rs.getInt(13), TimeLimitMode.valueOf(rs.getString(14)));
				question.setCode(rs.getString(15));
				// Rows are loaded on the same connection while this result set is still open,
				// looked up by the assessment id as question name and by the position.
				question.setAnswers(loadRows(connection, assessmentId, position));
				return question;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The questions of the assessment in their order, each with its answer rows. */
	public static List<Question> load(Connection connection, String assessmentId) {
		List<Question> questions = new ArrayList<>();
		try (PreparedStatement ps = connection.prepareStatement(POSITIONS_SQL)) {
			ps.setString(1, assessmentId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// Each number costs one section query and one rows query, so a test with 3
					// sections runs 1 + 3 × 2 = 7 queries.
					questions.add(findQuestion(connection, assessmentId, rs.getInt(1)));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return questions;
	}

	/** Sets the points of the question of that number and the most it can give. */
	public static void updateScore(Connection connection, float points, int maxPoints, String assessmentId, int position,
			SignatureContext signature) {
		// Binds follow SCORE_SQL: score, score_limit, then the test and section key; a key that
		// matches no row updates nothing and raises no error.
		try (PreparedStatement ps = connection.prepareStatement(SCORE_SQL)) {
			ps.setFloat(1, points);
			ps.setInt(2, maxPoints);
			ps.setString(3, assessmentId);
			ps.setInt(4, position);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Declares SQLException instead of wrapping it, so a failure here reaches findQuestion's catch
	 * and leaves as IllegalStateException.
	 */
	private static List<PdfRow> loadRows(Connection connection, String assessmentId, int position) throws SQLException {
		List<PdfRow> rows = new ArrayList<>();
		try (PreparedStatement ps = connection.prepareStatement(ROWS_SQL)) {
			ps.setString(1, assessmentId);
			ps.setInt(2, position);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					rows.add(new PdfRow(rs.getInt(1), rs.getString(2), rs.getInt(3), rs.getFloat(4), rs.getFloat(5), rs.getInt(6)));
				}
			}
		}
		return rows;
	}
}
