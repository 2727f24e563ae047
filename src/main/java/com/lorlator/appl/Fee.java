package com.lorlator.appl;

import com.lorlator.appl.charge.ChargeType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A charge of a course, session or module (table session_charge, by item and course): its cost. The
 * additional fee is the row marked alternate; a charge not set costs nothing.
 */
public class Fee {

	/** An amount in a currency. */
	public static class Cost implements java.io.Serializable {

		private static final long serialVersionUID = 1L;

		public final double amount;
		public final String currency;

		public Cost(final double amount, final String currency) {
			this.amount = amount;
			this.currency = currency;
		}
	}

	/**
	 * Never null: both constructors build a Cost, even for a charge not set.
	 */
	private final Cost cost;

	public Fee(final double amount, final String currency) {
		this.cost = new Cost(amount, currency);
	}

	public Cost getCost() {
		return cost;
	}

	/** The fee (or, additional, the additional fee) set for the item of the course. */
	public static Fee load(final Connection connection, final String itemId, final String courseId, final boolean additional) {
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT amount, currency FROM session_charge WHERE item_id = ? AND course_id = ? AND alternate = ? ORDER BY locale")) {
			ps.setString(1, itemId);
			ps.setString(2, courseId);
			ps.setBoolean(3, additional);
			try (ResultSet rs = ps.executeQuery()) {
				// No row gives amount 0 with a null currency, so callers must allow a null
				// currency.
				return rs.next() ? new Fee(rs.getDouble(1), rs.getString(2)) : new Fee(0, null);
			}
		} catch (SQLException e) {
			// SQL failures become unchecked, with the SQLException kept as the cause.
			throw new IllegalStateException(e);
		}
	}

	/** How the item of the course is charged for; nothing is charged where no charge is set. */
	public static ChargeType loadChargeType(final Connection connection, final String itemId, final String courseId) {
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT charge_type FROM session_charge WHERE item_id = ? AND course_id = ? AND alternate = FALSE ORDER BY locale")) {
			ps.setString(1, itemId);
			ps.setString(2, courseId);
			try (ResultSet rs = ps.executeQuery()) {
				// Enum.valueOf throws where the stored charge_type names no ChargeType constant,
				// or is null.
				return rs.next() ? ChargeType.valueOf(rs.getString(1)) : ChargeType.NO_CHARGE;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The fee as an amount in its currency (the catalog of the currency code), for display. */
	public com.lorlator.util.LocalizedValue getResult() {
		return new com.lorlator.util.LocalizedValue(cost.amount, new com.lorlator.appl.catalog.Catalog(cost.currency));
	}
}
