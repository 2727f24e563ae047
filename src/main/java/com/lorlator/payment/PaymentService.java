package com.lorlator.payment;

import com.lorlator.core.ContextManager;
import com.lorlator.payment.provider.PaymentProvider;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Completes the payments the payment provider has accepted: a payment the provider reports paid
 * is recorded as settled for the user (table payment_settlements); one it does not is left open.
 */
public class PaymentService {

	/** Settles the payment of that code for the user; whether the provider reported it paid. */
	public boolean completePayment(final ContextManager contextManager, final Connection connection, final String code,
			final String userId) {
		// The provider is asked first; an unpaid payment returns false without touching the
		// database.
		if (!PaymentProvider.isPaid(code)) {
			return false;
		}
		// settled_at is taken from the database clock.
		try (PreparedStatement ps = connection.prepareStatement(
				"INSERT INTO payment_settlements (payment_code, user_id, settled_at) VALUES (?, ?, CURRENT_TIMESTAMP)")) {
			ps.setString(1, code);
			ps.setString(2, userId);
			ps.executeUpdate();
		} catch (SQLException e) {
			// A database failure is thrown, never returned as false, so false always means unpaid.
			throw new IllegalStateException(e);
		}
		return true;
	}
}
