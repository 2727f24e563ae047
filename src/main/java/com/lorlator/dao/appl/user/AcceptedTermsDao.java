package com.lorlator.dao.appl.user;

import com.lorlator.appl.user.UserProfile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and keeps the terms each user accepted (table user_terms).
 */
public class AcceptedTermsDao {

	private final Connection connection;

	public AcceptedTermsDao(Connection connection) {
		this.connection = connection;
	}

	/** The terms each of the users accepted, by user id; users who accepted none are left out. */
	public Map<String, String> findAccepted(List<String> userNames) {
		Map<String, String> accepted = new HashMap<>();
		// An empty IN () is not valid SQL, so no query is sent for an empty list.
		if (userNames.isEmpty()) {
			return accepted;
		}
		// One placeholder per name: for three names the clause reads IN (?, ?, ?).
		String sql = "SELECT user_id, accepted_terms FROM user_terms WHERE user_id IN ("
				+ String.join(", ", Collections.nCopies(userNames.size(), "?")) + ")";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			for (int i = 0; i < userNames.size(); i++) {
				ps.setString(i + 1, userNames.get(i));
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					accepted.put(rs.getString(1), rs.getString(2));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return accepted;
	}

	/** Keeps the accepted terms of the given users (by user id). */
	public void save(Map<String, UserProfile> users) {
		try (PreparedStatement ps = connection.prepareStatement(
				"REPLACE INTO user_terms (user_id, accepted_terms) VALUES (?, ?)")) {
			for (Map.Entry<String, UserProfile> user : users.entrySet()) {
				ps.setString(1, user.getKey());
				ps.setString(2, user.getValue().acceptedTerms);
				ps.addBatch();
			}
			// All users go in one batch; an empty map adds nothing to it.
			ps.executeBatch();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
