package com.lorlator.appl.classroom.model;

import com.lorlator.appl.user.name.UserName;

/**
 * A person entered on a class, such as one of its instructors: the key of the user and the user's
 * name.
 */
public class AppEntry {

	private final String name;
	private final UserName userName;

	/**
	 * Neither argument is checked; both may be null.
	 */
	public AppEntry(String name, UserName userName) {
		this.name = name;
		this.userName = userName;
	}

	/** The key of the user. */
	public String getName() {
		return name;
	}

	public UserName getUserName() {
		return userName;
	}
}
