/*
 * Holds the guest user's settings: a fixed server URL plus a user name and an encoded password
 * that can both be replaced. getPassword decodes the current encoded value with PasswordCodec on
 * every call, so a later setEncodedPassword takes effect at once. If decoding throws a
 * RuntimeException, a warning is logged and an empty string is returned.
 */
package com.lorlator.meeting.config;

import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.util.PasswordCodec;
import com.lorlator.util.Validate;

/**
 * Represents the configuration of the guest user.
 * 
 */
public class GuestConfig implements RoomSettings {

	private static final String logTag = "";
	private final String serverUrl;
	private String userName, encodedPassword;

	public GuestConfig(String serverUrl, String userName, String encodedPassword) {
		super();
		this.serverUrl = serverUrl;
		this.userName = userName;
		this.encodedPassword = encodedPassword;
	}

	@Override
	public final String getUserName() {
		return userName;
	}

	public final void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public final String getEncodedPassword() {
		return encodedPassword;
	}

	public final void setEncodedPassword(String encodedPassword) {
		this.encodedPassword = encodedPassword;
	}

	@Override
	public final String getServerUrl() {
		return serverUrl;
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

	@Override
	public final boolean isConfigured() {
		// Only the user name decides readiness, so a guest with a blank or undecodable password
		// still counts as configured.
		return !Validate.isBlank(userName);
	}

}
