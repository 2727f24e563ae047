package com.lorlator.dao.appl.receivable;

import com.lorlator.appl.receivable.AssignmentType;
import com.lorlator.appl.receivable.CartItem;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The token transactions (table token_transactions): the lines of a paid order assigned to a user.
 */
public class AssignmentDao {

	private final Connection connection;

	public AssignmentDao(final Connection connection) {
		this.connection = connection;
	}

	/** Adds a transaction of the line for the user, from the source, with the payment that paid for it. */
	public void insert(final String sessionKey, final String userId, final AssignmentType source, final Integer paymentId,
			final CartItem item) {
		// Each call adds one row; nothing here merges repeated lines.
		try (PreparedStatement ps = connection.prepareStatement("INSERT INTO token_transactions (session_key, user_id, source, "
				+ "payment_id, code, amount, transaction_date, fee, rate) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
			ps.setString(1, sessionKey);
			ps.setString(2, userId);
			ps.setString(3, source.getCode());
			// setInt takes a primitive, so a null payment id must be written with setNull.
			if (paymentId == null) {
				ps.setNull(4, java.sql.Types.INTEGER);
			} else {
				ps.setInt(4, paymentId);
			}
			ps.setString(5, item.getCode());
			ps.setBigDecimal(6, item.getAmount());
			// The transaction date comes from the item, not from the time of the insert.
			ps.setTimestamp(7, item.getDate());
			ps.setBigDecimal(8, item.getFee());
			ps.setBigDecimal(9, item.getRate());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
