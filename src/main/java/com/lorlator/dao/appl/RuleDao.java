package com.lorlator.dao.appl;

import com.lorlator.appl.rules.model.UserNameEntry;
import com.lorlator.appl.user.name.PersonName;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the users a rule selects: those whose user attribute has the given value (table
 * user_attributes).
 */
public class RuleDao {

	private final Connection connection;

	public RuleDao(final Connection connection) {
		this.connection = connection;
	}

	/** The users whose attribute of that key holds the value, by name. */
	public List<UserNameEntry> findUserNames(final String key, final String value) {
		final List<UserNameEntry> users = new ArrayList<UserNameEntry>();
		// Sorted by last name, then first name. A user appears once per matching attribute row.
		try (PreparedStatement ps = connection.prepareStatement("SELECT u.user_id, u.first_name, u.middle_name, u.last_name FROM user_attributes a"
				+ " JOIN users u ON u.user_id = a.user_id WHERE a.attribute_key = ? AND a.attribute_value = ? ORDER BY u.last_name, u.first_name")) {
			ps.setString(1, key);
			ps.setString(2, value);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// PersonName takes first, middle and last name; the user id is passed second.
					users.add(new UserNameEntry(new PersonName(rs.getString(2), rs.getString(3), rs.getString(4)), rs.getString(1)));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return users;
	}
}
