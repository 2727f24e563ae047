package com.lorlator.appl.assessment;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The items of a score group (table score_group_items) with the scores an attempt has on them (test_item_scores).
 */
public class ItemList {

	private final long groupId;
	/**
	 * getItems returns this list itself, so a later load changes the list callers hold.
	 */
	private final List<QuizItem> items = new ArrayList<>();

	public ItemList(final long groupId) {
		this.groupId = groupId;
	}

	/** Reads the group's items with the attempt's scores (0 where it has none). */
	public void load(final Connection connection, final String attemptId) {
		// Clearing first means a second load replaces the items rather than appending to them.
		items.clear();
		// The attempt filter sits in the join, not the WHERE, so every item of the group appears
		// even with no score; COALESCE then gives 0.
		try (PreparedStatement ps = connection.prepareStatement("SELECT g.title, g.link, COALESCE(s.score, 0), g.max_score"
				+ " FROM score_group_items g LEFT JOIN test_item_scores s ON s.item_no = g.item_no AND s.group_no = g.group_id AND s.attempt_id = ?"
				+ " WHERE g.group_id = ? ORDER BY g.item_no")) {
			ps.setString(1, attemptId);
			ps.setLong(2, groupId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					items.add(new QuizItem(rs.getString(1), rs.getString(2), rs.getDouble(3), rs.getDouble(4)));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public List<QuizItem> getItems() {
		return items;
	}
}
