/*
 * Reads the fixed prices of a course from course_price_schedules, one object per row holding the
 * course id, seat count and amount; findByCourse builds the list, which callers then read through
 * the getters.
 */
package com.lorlator.appl.catalog.fees;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A fixed price of a course for a number of seats bought together (table course_price_schedules).
 */
public class FixedPriceSchedule {

	private final String courseId;
	private final int quantity;
	private final double amount;

	public FixedPriceSchedule(final String courseId, final int quantity, final double amount) {
		this.courseId = courseId;
		this.quantity = quantity;
		this.amount = amount;
	}

	/** The fixed prices of the course, by number of seats. */
	public static List<FixedPriceSchedule> findByCourse(final Connection connection, final String courseId) {
		final List<FixedPriceSchedule> schedules = new ArrayList<FixedPriceSchedule>();
		// Rows come sorted by quantity in ascending order, so a caller can walk the list from the
		// smallest seat count up.
		try (PreparedStatement ps = connection.prepareStatement("SELECT quantity, amount FROM course_price_schedules WHERE course_id = ? ORDER BY quantity")) {
			ps.setString(1, courseId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					schedules.add(new FixedPriceSchedule(courseId, rs.getInt(1), rs.getDouble(2)));
				}
			}
		} catch (SQLException e) {
			// A database failure is rethrown unchecked, so a caller never gets a partial list.
			throw new IllegalStateException(e);
		}
		// A course with no rows yields an empty list, never null.
		return schedules;
	}

	public String getCourseId() {
		return courseId;
	}

	public int getQuantity() {
		return quantity;
	}

	public double getAmount() {
		return amount;
	}
}
