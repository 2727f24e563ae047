package com.lorlator.appl.user.search;

import com.lorlator.appl.search.FailoverMode;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Finds the user names (logins) of users by their ids. The names are read from the users table,
 * which every search falls back to, so the failover mode asked for is met either way.
 */
public class UserNameResolver {

	private static final String SELECT_LOGIN = "SELECT login_name FROM users WHERE user_id = ?";

	// The names come from the database alone; the application context is not needed.
	public UserNameResolver(final ContextManager context) {
	}

	/**
	 * The user name of each given user that exists, by user id.
	 */
	public Map<String, String> resolveNames(final List<String> userIds, final FailoverMode failover, final Connection connection) {
		final Map<String, String> names = new HashMap<String, String>();
		// One prepared statement serves every id. Any SQLException ends the whole call unchecked,
		// and names found so far are lost.
		try (PreparedStatement ps = connection.prepareStatement(SELECT_LOGIN)) {
			// The LinkedHashSet queries each id once, in first-seen order, so duplicates in the
			// list cost no extra query.
			for (final String userId : new LinkedHashSet<String>(userIds)) {
				ps.setString(1, userId);
				try (ResultSet rs = ps.executeQuery()) {
					// Ids with no row are left out of the map, but a null login_name is stored as
					// null.
					if (rs.next()) {
						names.put(userId, rs.getString(1));
					}
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return names;
	}
}
