package com.lorlator.X;

/**
 * What a user gives at login: the name typed, which is the user id looked up, and the password.
 */
public final class Credentials {

	public final String userId;
	public final String name;
	public final String username;
	public final String password;

	/**
	 * One value fills userId, name and username; only the password is separate.
	 */
	public Credentials(String userId, String password) {
		this.userId = userId;
		this.name = userId;
		this.username = userId;
		this.password = password;
	}
}
