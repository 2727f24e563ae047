package com.lorlator.dao.appl;

import com.google.common.collect.Multimap;
import com.lorlator.appl.course.Course;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/** Fills in the course tree's items the catalog course they book (table courses): its id, by the item's code. */
public class BookingDao {

	private final Connection connection;

	public BookingDao(final Connection connection) {
		this.connection = connection;
	}

	/** Sets on each item, listed under its code, the id of the catalog course of that code. */
	public void update(final Multimap<String, Course> itemsByCode) {
		// One query per distinct code, reached through asMap, so all items of a code get the same
		// id.
		try (PreparedStatement ps = connection.prepareStatement("SELECT course_id FROM courses WHERE code = ?")) {
			for (final Map.Entry<String, java.util.Collection<Course>> entry : itemsByCode.asMap().entrySet()) {
				ps.setString(1, entry.getKey());
				try (ResultSet rs = ps.executeQuery()) {
					// Items whose code names no course keep their upi. Where several courses share
					// the code, the first row returned is used.
					if (rs.next()) {
						for (final Course item : entry.getValue()) {
							item.upi = rs.getString(1);
						}
					}
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
