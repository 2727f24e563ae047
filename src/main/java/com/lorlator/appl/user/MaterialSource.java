package com.lorlator.appl.user;

import com.lorlator.transaction.TransactionContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The learning material of a user's courses: per course the user takes, how many learning modules it holds.
 */
public final class MaterialSource {

	/**
	 * LEFT JOIN keeps courses without modules, which count 0 since COUNT of a column skips NULLs;
	 * course_id orders courses of equal title.
	 */
	private static final String SELECT_COUNTS = "SELECT c.course_id, c.title, COUNT(m.module_id) FROM course_users cu "
		+ "JOIN courses c ON c.course_id = cu.course_id LEFT JOIN learning_module m ON m.course_id = c.course_id "
		+ "WHERE cu.user_id = ? GROUP BY c.course_id, c.title ORDER BY c.title, c.course_id";

	private final String userId;

	MaterialSource(String userId) {
		this.userId = userId;
	}

	/** The material counts of the user's courses, by course title. */
	public List<MaterialCount> load(TransactionContext context) {
		List<MaterialCount> counts = new ArrayList<>();
		// The transaction's connection is used as is and not closed; only the statement and rows
		// are.
		try (PreparedStatement statement = context.getConnection().prepareStatement(SELECT_COUNTS)) {
			statement.setString(1, userId);
			try (ResultSet rows = statement.executeQuery()) {
				while (rows.next()) {
					// Columns by position: course id, title, module count.
					counts.add(new MaterialCount(rows.getString(1), rows.getString(2), rows.getInt(3)));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return counts;
	}

	/** A course of the user with the number of its learning modules. */
	public static final class MaterialCount {

		private final String courseId;
		private final String title;
		private final int count;

		MaterialCount(String courseId, String title, int count) {
			this.courseId = courseId;
			this.title = title;
			this.count = count;
		}

		public String getCourseId() {
			return courseId;
		}

		public String getTitle() {
			return title;
		}

		public int getCount() {
			return count;
		}
	}
}
