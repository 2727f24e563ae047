package com.lorlator.appl.user;

import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The users of the application, as the parts that act on a user by id load them.
 */
public class UserManager {

	private final ContextManager context;

	public UserManager(ContextManager context) {
		this.context = context;
	}

	/** The user of the given id, or null where there is none. */
	public User getUser(Connection connection, String userId) {
		return User.load(context, connection, userId);
	}

	/** The users of the given ids that exist, by id. */
	public Map<String, User> getUsers(Connection connection, Collection<String> userIds) {
		Map<String, User> users = new HashMap<String, User>();
		// One load per id. Ids with no user are left out, and a duplicate id keeps a single entry.
		for (String userId : userIds) {
			User user = getUser(connection, userId);
			if (user != null) {
				users.put(userId, user);
			}
		}
		return users;
	}

	/** The account record of the user of that id. */
	public UserAssignment findUser(Connection connection, String userId) {
		// This loads the account record, where getUser loads the User.
		return UserAssignment.load(context, connection, userId);
	}
}
