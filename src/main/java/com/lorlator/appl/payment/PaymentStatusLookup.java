package com.lorlator.appl.payment;

import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * The charges of the sessions (session_charge): each charged session's id with its charge, amount
 * and currency, as a session list shows it.
 */
public final class PaymentStatusLookup {

	private PaymentStatusLookup() {
	}

	public static Map<String, String> load(Connection connection, ContextManager context) {
		Map<String, String> statuses = new HashMap<>();
		// Alternate charges are left out; each remaining session maps to a text of amount and
		// currency.
		try (PreparedStatement statement = connection.prepareStatement("SELECT item_id, amount, currency FROM session_charge WHERE alternate = FALSE");
				ResultSet rows = statement.executeQuery()) {
			while (rows.next()) {
				// E.g. amount 12.5 with currency EUR gives "12.5 EUR"; a null currency gives just
				// "12.5". A repeated item id keeps its last row.
				statuses.put(rows.getString(1), rows.getDouble(2) + (rows.getString(3) == null ? "" : " " + rows.getString(3)));
			}
		} catch (SQLException e) {
			throw new IllegalStateException("The session charges can't be read: " + e.getMessage(), e);
		}
		return statuses;
	}
}
