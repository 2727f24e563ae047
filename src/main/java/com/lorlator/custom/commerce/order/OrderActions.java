package com.lorlator.custom.commerce.order;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Lookups of the shop's orders for catalog courses.
 */
public final class OrderActions {

	private OrderActions() {
	}

	/** The code of the sellable item a catalog course is sold as (table order_sellable_items), or null. */
	public static String resolve(Connection connection, String catalogCode) {
		String sql = "SELECT sellable_code FROM order_sellable_items WHERE catalog_code = ?";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			ps.setString(1, catalogCode);
			try (ResultSet rs = ps.executeQuery()) {
				// Only the first row is read; when a catalog code has several rows, the database
				// decides which one comes first.
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (SQLException e) {
			// Rethrown unchecked so that callers need not declare SQLException.
			throw new IllegalStateException(e);
		}
	}
}
