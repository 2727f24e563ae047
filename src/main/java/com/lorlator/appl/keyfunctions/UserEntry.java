package com.lorlator.appl.keyfunctions;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A user an email template names as a recipient, by id; its name is read when the entry is loaded.
 */
public class UserEntry {

	private final String id;
	private String name;

	public UserEntry(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/** The user's name, once loaded; null before, or for a user that does not exist. */
	public String getName() {
		return name;
	}

	/** Reads the user's name (first and last name) from table users. */
	public void load(Connection connection) throws SQLException {
		try (PreparedStatement ps = connection.prepareStatement("SELECT first_name, last_name FROM users WHERE user_id = ?")) {
			ps.setString(1, id);
			try (ResultSet rs = ps.executeQuery()) {
				// With no row, the name keeps its value: null if never loaded, else whatever was
				// read before.
				if (rs.next()) {
					String first = rs.getString(1);
					String last = rs.getString(2);
					// A missing part leaves just the other: first name only gives the first name,
					// and both missing give null.
					name = first == null ? last : last == null ? first : first + " " + last;
				}
			}
		}
	}
}
