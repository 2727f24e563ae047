package com.lorlator.appl.attributes;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.lorlator.config.app.AppSettings;

/**
 * Looks up the question pools a question is filed in, and a pool's place in the pool tree.
 */
public final class PoolIdLookup {

	private static final String SELECT_POOLS = "SELECT pool_id FROM question_pool_items WHERE question_id = ? ORDER BY pool_id";

	private static final String SELECT_QUESTIONS = "SELECT q.question_id, q.status, q.expires, q.category, q.question_type FROM questions q"
			+ " JOIN question_pool_items i ON i.question_id = q.question_id WHERE i.pool_id = ? ORDER BY q.question_id";
	private static final String SELECT_EXAM_QUESTIONS = "SELECT t.question_id FROM test_question_items t"
			+ " JOIN question_pool_items i ON i.question_id = t.question_id WHERE t.test_id = ? AND i.pool_id = ? ORDER BY t.question_id";

	private PoolIdLookup() {
	}

	/** The ids of the pools the question is filed in. */
	public static int[] lookupIds(final Connection conn, final String questionId) {
		final List<Integer> ids = new ArrayList<>();
		try (PreparedStatement ps = conn.prepareStatement(SELECT_POOLS)) {
			ps.setString(1, questionId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					ids.add(rs.getInt(1));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		// Ids come in ascending order; empty array where the question is filed in no pool.
		return ids.stream().mapToInt(Integer::intValue).toArray();
	}

	/** The ids (as text) of the pool and the pools above it, the top one first. */
	public static List<String> lookupNames(final Connection conn, final int poolId) {
		final List<String> ids = new ArrayList<>();
		RotationPolicy pool = PoolNodeDao.loadPool(conn, poolId);
		// The contains check ends the walk at the first repeated pool, so a loop in the tree can't
		// spin forever.
		while (pool != null && !ids.contains(String.valueOf(pool.getId()))) {
			ids.add(String.valueOf(pool.getId()));
			// A negative getVersion() ends the walk at the top pool.
			pool = pool.getVersion() < 0 ? null : PoolNodeDao.loadPool(conn, pool.getVersion());
		}
		// Collected from the pool upward, then reversed, e.g. pool 7 under 3 under 1 gives ["1",
		// "3", "7"].
		Collections.reverse(ids);
		return ids;
	}

	/** The questions filed in the pool: id (also the name), review state, end date, category label and kind. */
	public static List<CatalogEntry> getQuestions(final Connection conn, final int poolId) {
		final List<CatalogEntry> questions = new ArrayList<>();
		try (PreparedStatement ps = conn.prepareStatement(SELECT_QUESTIONS)) {
			ps.setInt(1, poolId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// A null or unknown status becomes Q_ALL.
					final AttributeCategory status = AttributeCategory.fromCode(rs.getString(2));
					final CatalogEntry entry = new CatalogEntry(rs.getString(1), null, null, status);
					entry.id = rs.getString(1);
					entry.status = status;
					entry.endDate = rs.getTimestamp(3);
					entry.labels = new ArrayList<>();
					// A question with no category gets an empty label list, not null.
					if (rs.getString(4) != null) {
						entry.labels.add(rs.getString(4));
					}
					entry.attribute = new QuestionKind(rs.getInt(5));
					questions.add(entry);
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return questions;
	}

	/** The ids of the exam's questions that are filed in the pool. */
	public static List<String> findExamQuestions(final AppSettings settings, final Connection conn, final String examId, final int poolId) {
		final List<String> ids = new ArrayList<>();
		// Only questions both in the exam and filed in the pool come back, in id order.
		try (PreparedStatement ps = conn.prepareStatement(SELECT_EXAM_QUESTIONS)) {
			ps.setString(1, examId);
			ps.setInt(2, poolId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					ids.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return ids;
	}
}
