package com.lorlator.dao.appl.terms;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the user accounts that work done for a user applies to (table users).
 */
public class AcceptedTermsDao {

	/**
	 * When the second parameter is true the OR is always true, so closed rows match as well; when
	 * false only rows with closed = FALSE match.
	 */
	private static final String FIND_SQL = "SELECT user_id FROM users WHERE user_id = ? AND (? OR closed = FALSE)";

	private final Connection connection;

	public AcceptedTermsDao(Connection connection) {
		this.connection = connection;
	}

	/** The ids of the user's accounts: the user's own where it exists, and is open unless closed ones are included. */
	public List<String> findIds(String userId, boolean includeClosed) {
		List<String> ids = new ArrayList<>();
		try (PreparedStatement ps = connection.prepareStatement(FIND_SQL)) {
			ps.setString(1, userId);
			ps.setBoolean(2, includeClosed);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					ids.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		// Empty, never null, when nothing matches.
		return ids;
	}
}
