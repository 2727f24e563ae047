package com.lorlator.meeting.config;

/**
 * The account a meeting room is reached with: the server, the user name and the stored (encoded)
 * password, and whether enough of it is set to connect.
 */
public interface RoomSettings {

	String getServerUrl();

	String getUserName();

	/**
	 * This is the stored, encoded form, not the clear password.
	 */
	String getEncodedPassword();

	boolean isConfigured();
}
