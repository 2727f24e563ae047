package com.lorlator.appl.display2;

import com.lorlator.appl.user.User;

/**
 * A user a notice template's work may be assigned to: the id of the assignment and the user.
 */
public class Assignee {

	/**
	 * Both are set once; the id is the assignment's, not the user's.
	 */
	private final String id;
	private final User user;

	public Assignee(String id, User user) {
		this.id = id;
		this.user = user;
	}

	public String getId() {
		return id;
	}

	public User getUser() {
		return user;
	}
}
