/*
 * Reads every news category as a NumberedLabel of its number and name. Rows are ordered by name
 * and then by id, so categories with equal names keep a stable order.
 */
package com.lorlator.dao.appl.news;

import com.lorlator.appl.article.NumberedLabel;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the news categories: each its number and name.
 */
public class NewsCategoryDao {

	private final Connection connection;

	public NewsCategoryDao(Connection connection) {
		this.connection = connection;
	}

	/** All news categories, in order of name. */
	public List<NumberedLabel> findAll() {
		List<NumberedLabel> categories = new ArrayList<>();
		// The statement and its result set share one try, which closes both, the result set first.
		try (PreparedStatement statement = connection.prepareStatement("SELECT category_id, name FROM news_categories ORDER BY name, category_id");
				ResultSet rows = statement.executeQuery()) {
			while (rows.next()) {
				categories.add(new NumberedLabel(rows.getInt(1), rows.getString(2)));
			}
		} catch (SQLException e) {
			// A read failure becomes an IllegalStateException whose message names the categories
			// and repeats the driver's message.
			throw new IllegalStateException("The news categories can't be read: " + e.getMessage(), e);
		}
		return categories;
	}
}
