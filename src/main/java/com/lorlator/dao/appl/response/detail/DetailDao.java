package com.lorlator.dao.appl.response.detail;

import com.lorlator.appl.model.ArticleTag;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The choices of a question (table question_choices), in their order: choice n answers to option number n.
 */
public class DetailDao {

	private final List<ArticleTag> options;

	public DetailDao(List<ArticleTag> options) {
		this.options = options;
	}

	/** The choices of the question, or null where it has none. */
	public static DetailDao find(Connection connection, String questionId) {
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT choice_1, choice_2, choice_3, choice_4 FROM question_choices WHERE question_id = ?")) {
			ps.setString(1, questionId);
			try (ResultSet rs = ps.executeQuery()) {
				// No row means the question has no choices; the caller gets null, never an empty
				// list.
				if (!rs.next()) {
					return null;
				}
				final List<ArticleTag> options = new ArrayList<ArticleTag>();
				// Exactly four choice columns are read, so the list always has four entries. A
				// null column becomes an empty label, which keeps choice n at index n-1.
				for (int column = 1; column <= 4; column++) {
					options.add(new ArticleTag(rs.getString(column) == null ? "" : rs.getString(column)));
				}
				return new DetailDao(options);
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public List<ArticleTag> getOptions() {
		return options;
	}
}
