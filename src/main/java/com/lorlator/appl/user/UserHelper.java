package com.lorlator.appl.user;

import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Finds a user's stored id and name from what a client sends, which is either of the two.
 */
public class UserHelper {

	/**
	 * INSTANCE and DISPLAY_NAME are this same object, so all three names share one stateless
	 * helper.
	 */
	public static final UserHelper DEFAULT = new UserHelper();

	/** The same helper under the name some callers use. */
	public static final UserHelper INSTANCE = DEFAULT;

	/** The helper that looks up users' display names. */
	public static final UserHelper DISPLAY_NAME = DEFAULT;

	/** The display name of the user the client names by id or login name; the client's value when no user matches. */
	public String lookup(Connection connection, String clientId, ContextManager context) {
		// Resolving first lets a login name reach User.load as the stored id; an unmatched value
		// goes on as the client gave it.
		User user = User.load(context, connection, resolveUserId(connection, clientId, context));
		return user == null ? clientId : user.getDisplayName();
	}

	/** The id of the user the client names by id or login name; the client's value when no user matches. */
	public String resolveUserId(Connection connection, String clientId, ContextManager context) {
		String userId = find(connection, "user_id", clientId);
		return userId == null ? clientId : userId;
	}

	/** The login name of the user the client names by id or login name; the client's value when no user matches. */
	public String getUserName(Connection connection, String clientId, ContextManager context) {
		String userName = find(connection, "login_name", clientId);
		return userName == null ? clientId : userName;
	}

	private static String find(Connection connection, String column, String clientId) {
		// The column is joined into the SQL text, so only the fixed names this class passes belong
		// here. The client's value goes in as parameters. Where several rows match, only the first
		// row returned is used.
		try (PreparedStatement ps = connection.prepareStatement("SELECT " + column + " FROM users WHERE user_id = ? OR login_name = ?")) {
			ps.setString(1, clientId);
			ps.setString(2, clientId);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
