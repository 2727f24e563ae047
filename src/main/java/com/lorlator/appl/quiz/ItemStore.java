package com.lorlator.appl.quiz;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the question pools (the items exams draw their questions from); a pool whose status is
 * blank is active.
 */
public class ItemStore {

	public static final ItemStore SHARED = new ItemStore();

	private static final String FIND_BY_ID = "SELECT title, status FROM question_pools WHERE pool_id = ?";

	/** The pool of that id: one record, or none where there is no such pool. */
	public List<ItemRecord> findById(final Connection connection, final String id) {
		final List<ItemRecord> records = new ArrayList<ItemRecord>();
		try (PreparedStatement ps = connection.prepareStatement(FIND_BY_ID)) {
			ps.setInt(1, Integer.parseInt(id));
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					records.add(new ItemRecord(rs.getString(1), "".equals(rs.getString(2))));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return records;
	}
}
