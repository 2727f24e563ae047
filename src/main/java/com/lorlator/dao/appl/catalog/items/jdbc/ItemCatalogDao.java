/*
 * Loads the answer items of one question, found by its text key, into an ItemCatalog. Items are
 * ordered by sort_order, with ties broken by item id so the order is stable. A question with no
 * rows gives an ItemCatalog over an empty list, not null. SQL errors become IllegalStateException.
 */
package com.lorlator.dao.appl.catalog.items.jdbc;

import com.lorlator.appl.content.grading.model.CourseItem;
import com.lorlator.appl.content.grading.model.ItemCatalog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the items a question offers (table question_item), by the question's text key.
 */
public final class ItemCatalogDao {

	private final Connection conn;

	public ItemCatalogDao(final Connection conn) {
		this.conn = conn;
	}

	public ItemCatalog load(final String textKey) {
		final List<CourseItem> items = new ArrayList<>();
		try (PreparedStatement ps = conn.prepareStatement(
				"SELECT item_id, label FROM question_item WHERE question_key = ? ORDER BY sort_order, item_id")) {
			ps.setString(1, textKey);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					items.add(new CourseItem(rs.getString(1), rs.getString(2)));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return new ItemCatalog(items);
	}
}
