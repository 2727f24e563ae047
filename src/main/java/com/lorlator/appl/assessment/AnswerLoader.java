package com.lorlator.appl.assessment;

import com.lorlator.appl.attributes.AttributeCategory;
import com.lorlator.appl.ar.assessment.PdfRow;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Draws the answer rows of an assessment's questions from question pools. The pools of a question and how many
 * rows each gives are its bundle (an id order set under the assessment's name and the question's number); a pool
 * offers its active and approved questions (question_pool_items, questions) that have not expired at the given
 * time (now, where none is given), are in one of the given languages (or in none) and are not already drawn for
 * another question of the assessment (question_answer_rows).
 */
public final class AnswerLoader {

	/**
	 * question_name holds the assessment id and position the question number; rows at the same
	 * position don't count, so a redraw may reuse its own earlier questions.
	 */
	private static final String POOL_SQL = "SELECT q.question_id, q.question_type, q.points, q.expires, q.language_id FROM question_pool_items pi"
		+ " JOIN questions q ON q.question_id = pi.question_id WHERE pi.pool_id = ? AND q.status IN (?, ?)"
		+ " AND (q.expires IS NULL OR q.expires > ?) AND NOT EXISTS (SELECT 1 FROM question_answer_rows r"
		+ " WHERE r.question_name = ? AND r.position <> ? AND r.answer_key = q.question_id) ORDER BY q.question_id";

	private AnswerLoader() {
	}

	/** The questions a pool offers, in random order, each as a row worth its points. */
	public static List<PdfRow> load(Connection connection, int poolId, Random random, Timestamp asOf, String assessmentId, int position,
			Collection<String> languageIds) {
		List<PdfRow> rows = new ArrayList<>();
		try (PreparedStatement ps = connection.prepareStatement(POOL_SQL)) {
			ps.setInt(1, poolId);
			ps.setString(2, AttributeCategory.Q_ACTIVE.getCode());
			ps.setString(3, AttributeCategory.Q_APPROVED.getCode());
			// With no time given, now is taken when the query is bound.
			ps.setTimestamp(4, asOf != null ? asOf : new Timestamp(System.currentTimeMillis()));
			ps.setString(5, assessmentId);
			ps.setInt(6, position);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					String language = rs.getString(5);
					// Language is filtered here rather than in SQL: a question with no language
					// passes, and so does every question when no language list is given.
					if (language == null || languageIds == null || languageIds.isEmpty() || languageIds.contains(language)) {
						// Numbered 1, 2, 3 in query order before the shuffle, so the numbers don't
						// follow the final order.
						rows.add(new PdfRow(rows.size() + 1, rs.getString(1), rs.getInt(2), rs.getFloat(3), 0.0F, 0, rs.getTimestamp(4), 0));
					}
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		// Shuffled so the caller's first count rows are a random pick; the same seeded Random
		// repeats the order.
		Collections.shuffle(rows, random);
		return rows;
	}

	/**
	 * The rows of the question of that number: from each pool of its bundle as many as the bundle gives, in the
	 * pools' order, or mixed when randomized.
	 *
	 * @throws AnswerSaveException a pool offers fewer rows than the bundle takes from it
	 */
	public static List<PdfRow> load(Connection connection, String assessmentId, int position, Random random, boolean randomize,
			Timestamp asOf, Collection<String> languageIds) throws AnswerSaveException {
		IdOrderSet bundle = BundleLoader.load(connection, assessmentId, position);
		List<PdfRow> rows = new ArrayList<>();
		// Ids and orders are parallel: entry i names a pool and how many rows it supplies.
		for (int i = 0; i < bundle.getIds().size(); i++) {
			int poolId = bundle.getIds().get(i);
			int count = bundle.getOrders().get(i);
			List<PdfRow> offered = load(connection, poolId, random, asOf, assessmentId, position, languageIds);
			// Too few rows fail the whole draw instead of returning a short list.
			if (offered.size() < count) {
				throw new AnswerSaveException(poolId, position);
			}
			// Taking the first count of a shuffled pool draws, say, 3 random rows of its 10;
			// addAll copies them out of the subList view.
			rows.addAll(offered.subList(0, count));
		}
		if (randomize) {
			Collections.shuffle(rows, random);
		}
		return rows;
	}
}
