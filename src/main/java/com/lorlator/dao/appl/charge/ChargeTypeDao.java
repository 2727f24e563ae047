package com.lorlator.dao.appl.charge;

import com.lorlator.appl.charge.ChargeType;
import com.lorlator.appl.user.User;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads how a user pays for courses: table user_charge_types (schema.sql).
 */
public class ChargeTypeDao {

	private final Connection connection;

	public ChargeTypeDao(final Connection connection) {
		this.connection = connection;
	}

	/** The charge type set for the user; null where none is set. */
	public ChargeType findFor(final User user) {
		try (PreparedStatement ps = connection.prepareStatement("SELECT charge_type FROM user_charge_types WHERE user_id = ?")) {
			ps.setString(1, user.getId());
			try (ResultSet rs = ps.executeQuery()) {
				// A missing row and a NULL column both give null; any other text must equal a
				// ChargeType constant's name, else valueOf throws IllegalArgumentException.
				return rs.next() && rs.getString(1) != null ? ChargeType.valueOf(rs.getString(1)) : null;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
