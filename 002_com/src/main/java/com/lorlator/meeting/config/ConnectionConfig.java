/*
 * Holds the server URL, user name, encoded password and room id used to connect to a room, and
 * exposes them through RoomSettings. The server URL is fixed at construction, while the other
 * three values can be replaced through setters. isConfigured needs both a user name and a room id
 * that are not blank, and the password plays no part in it. getPassword decodes with PasswordCodec
 * on every call and returns an empty string, after logging a warning, if decoding throws.
 */
package com.lorlator.meeting.config;

import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.util.PasswordCodec;
import com.lorlator.util.Validate;

public final class ConnectionConfig implements RoomSettings {

	private static final String logTag = "";
	private final String serverUrl;
	private String roomId, userName, encodedPassword;

	public ConnectionConfig(String serverUrl, String userName, String encodedPassword, String roomId) {
		super();
		this.serverUrl = serverUrl;
		this.userName = userName;
		this.encodedPassword = encodedPassword;
		this.roomId = roomId;
	}

	@Override
	public final String getServerUrl() {
		return serverUrl;
	}

	@Override
	public final String getEncodedPassword() {
		return encodedPassword;
	}

	public final String getPassword() {
		String password = "";
		try {
			password = PasswordCodec.decode(encodedPassword);
		} catch (RuntimeException e) {
			LoggerFactory.getLogger().log(LogLevel.WARNING, logTag, e);
		}
		return password;
	}

	public final String getRoomId() {
		return roomId;
	}

	@Override
	public final boolean isConfigured() {
		// The checks run in order, so a blank user name returns false before the room id is looked
		// at.
		if (Validate.isBlank(userName)) {
			return false;
		}
		// Unlike GuestConfig, a user name alone is not enough here, because the room id must also
		// pass.
		if (Validate.isBlank(roomId)) {
			return false;
		}
		return true;
	}

	@Override
	public final String getUserName() {
		return userName;
	}

	public final void setUserName(String userName) {
		this.userName = userName;
	}

	public final void setEncodedPassword(String encodedPassword) {
		this.encodedPassword = encodedPassword;
	}

	public final void setRoomId(String roomId) {
		this.roomId = roomId;
	}
}
