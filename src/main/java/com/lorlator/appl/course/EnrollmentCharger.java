/*
 * Charges a learner for a session enrollment using three statements in sequence on the shared
 * connection. It reads the learner's charge type, then the session's non-alternate charge for that
 * type, then deducts that charge from the token balance.
 */
package com.lorlator.appl.course;

import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Charges an enrollment: the session's charge of the learner's charge type is taken from the
 * learner's token balance. No charge type or no charge of it: the cost can't be determined; a
 * balance under the charge: the enrollment is refused.
 */
class EnrollmentCharger {

	private final ContextManager context;
	private final Connection connection;
	private final CourseConfig.ChargeContext chargeContext;
	private final SignatureContext signature;

	EnrollmentCharger(ContextManager context, Connection connection, CourseConfig.ChargeContext chargeContext, SignatureContext signature) {
		this.context = context;
		this.connection = connection;
		this.chargeContext = chargeContext;
		this.signature = signature;
	}

	void charge(CourseModule2 enrollment) throws ConstraintException, CourseFailureException {
		try {
			String chargeType = null;
			try (PreparedStatement ps = connection.prepareStatement("SELECT charge_type FROM user_charge_types WHERE user_id = ?")) {
				ps.setString(1, enrollment.getUserId());
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						chargeType = rs.getString(1);
					}
				}
			}
			// A learner with no charge-type row is enrolled without any charge taken.
			if (chargeType == null) {
				return;
			}
			// This is boxed so that null means no session_charge row was found. JDBC getDouble
			// gives 0 for an SQL NULL amount, so such a row counts as free.
			Double amount = null;
			try (PreparedStatement ps = connection.prepareStatement(
					"SELECT amount FROM session_charge WHERE item_id = ? AND course_id = ? AND charge_type = ? AND alternate = FALSE")) {
				ps.setString(1, enrollment.getSessionId());
				ps.setString(2, enrollment.getCourseId());
				ps.setString(3, chargeType);
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						amount = rs.getDouble(1);
					}
				}
			}
			if (amount == null) {
				throw new CourseFailureException(enrollment.getCourseId());
			}
			// A zero or negative amount returns before the balance is touched.
			if (amount <= 0) {
				return;
			}
			// The balance guard makes the check and the deduction one statement. With a balance of
			// 5 and an amount of 8, no row is updated and ConstraintException follows. With a
			// balance of 10, the deduction leaves 2.
			try (PreparedStatement ps = connection.prepareStatement(
					"UPDATE user_token_balances SET balance = balance - ?, updated_by = ? WHERE user_id = ? AND balance >= ?")) {
				ps.setDouble(1, amount);
				ps.setString(2, chargeContext.getPayerId());
				ps.setString(3, enrollment.getUserId());
				ps.setDouble(4, amount);
				if (ps.executeUpdate() == 0) {
					throw new ConstraintException();
				}
			}
		} catch (SQLException e) {
			// SQL failures surface unchecked, outside the declared exceptions.
			throw new IllegalStateException(e);
		}
	}
}
