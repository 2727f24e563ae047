package com.lorlator.core.data;

import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The user entries of a notification: who is told of the changes of a session, and of which kind
 * each notice is.
 */
public class Store {

	private final ContextManager context;
	private final Connection connection;

	public Store(ContextManager context, Connection connection) {
		this.context = context;
		this.connection = connection;
	}

	/**
	 * The entries for the active changes among the given ones: for each user of the session's course
	 * and each notice type of the change, an entry labelled with the type, noting the change's id.
	 */
	public List<UserEntry> findRecipients(List<Snapshot> changes, String sessionId) {
		List<UserEntry> entries = new ArrayList<UserEntry>();
		// Users are loaded at most once, and only when some change is active, so no active change
		// means no query.
		List<User> users = null;
		for (Snapshot change : changes) {
			if (!Snapshot.isActive(change)) {
				continue;
			}
			if (users == null) {
				users = loadUsers(sessionId);
			}
			// Each tag gives one entry per user: two tags and three users make six entries, all
			// with the same reason.
			for (Object type : Snapshot.getTags(change)) {
				for (User user : users) {
					// Tags are cast to String; a tag of another type throws ClassCastException.
					entries.add(new UserEntry(this, (String) type, user, Snapshot.getReason(change)));
				}
			}
		}
		return entries;
	}

	private List<User> loadUsers(String sessionId) {
		List<User> users = new ArrayList<User>();
		// DISTINCT lists a user once however many rows enrol them; ORDER BY fixes the users' order
		// in the entries.
		try (PreparedStatement statement = connection.prepareStatement("SELECT DISTINCT u.user_id FROM course_users u "
				+ "JOIN course_sessions s ON s.course_id = u.course_id WHERE s.session_id = ? AND u.user_id IS NOT NULL "
				+ "ORDER BY u.user_id")) {
			statement.setString(1, sessionId);
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					User user = User.load(context, connection, rs.getString(1));
					// Ids that User.load does not resolve are skipped without notice.
					if (user != null) {
						users.add(user);
					}
				}
			}
		} catch (SQLException e) {
			// SQL failures surface unchecked, so the search returns no entries at all.
			throw new IllegalStateException(e);
		}
		return users;
	}
}
