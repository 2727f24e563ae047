package com.lorlator.dao.appl.account;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Looks up the accounts (table users) by their email address.
 */
public class AcceptedTermsDao {

	private final Connection connection;

	public AcceptedTermsDao(Connection connection) {
		this.connection = connection;
	}

	/** The login names of the accounts with the given email address (case ignored), in order. */
	public String[] findByEmail(String email) {
		List<String> logins = new ArrayList<String>();
		// A null address matches no account, so an empty array comes back without a query.
		if (email == null) {
			return new String[0];
		}
		// Both sides are lowered, so the match ignores the case the address was stored in; ORDER
		// BY keeps the array order stable between calls.
		try (PreparedStatement ps = connection.prepareStatement("SELECT login_name FROM users WHERE LOWER(email) = LOWER(?) ORDER BY login_name")) {
			ps.setString(1, email);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					logins.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException("The accounts can't be read", e);
		}
		return logins.toArray(new String[0]);
	}
}
