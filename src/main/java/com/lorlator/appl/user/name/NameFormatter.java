package com.lorlator.appl.user.name;

/**
 * The parts of a user's name a report writes: given and family name, and the user name shown
 * before them.
 */
public class NameFormatter {

	private final String firstName;
	private final String lastName;
	private final String userName;

	/**
	 * Stores the three parts as given; none is checked, so any of them may be null and its getter
	 * returns null.
	 */
	public NameFormatter(final String firstName, final String lastName, final String userName) {
		this.firstName = firstName;
		this.lastName = lastName;
		this.userName = userName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getUserName() {
		return userName;
	}
}
