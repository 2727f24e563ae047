/*
 * Holds the server address, room id, login credentials and room connector for one meeting
 * provider. It reports itself through MeetingConfig as ADOBE_CONNECT, and its URL is the server
 * URL. Every field except the room id is fixed when the object is built. The decoded password is
 * worked out again from the stored encoded form on every call and is never cached.
 */
package com.lorlator.meeting.config;

import com.lorlator.adapters.virtualclassroom.core.RoomAdapter;
import com.lorlator.meeting.api.MeetingConfig;
import com.lorlator.provider.MeetingProvider;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.util.TextUtil;

/**
 * Stores the configuration parameters of a third-party service like Adobe
 * Connect.
 * 
 */
public class AdobeConnectConfig implements MeetingConfig {

	private static final String logTag = "";
	private final String serverUrl;
	/**
	 * This is the only field that is not final, so setRoomId can replace it after construction and
	 * getRoomId always returns the latest value.
	 */
	private String roomId;

	private final String userName;
	private final String password;
	private final String encodedPassword;

	private final RoomAdapter connector;
	private final boolean secure;
	private final boolean enabled;

	/**
	 * Arguments are stored exactly as given, with no checks, so null or blank values are accepted
	 * and passed on to callers.
	 */
	public AdobeConnectConfig(String serverUrl, String roomId, String userName, String password, String encodedPassword,
			RoomAdapter connector, boolean secure, boolean enabled) {
		this.serverUrl = serverUrl;
		this.roomId = roomId;

		this.userName = userName;
		this.password = password;
		this.encodedPassword = encodedPassword;

		this.connector = connector;
		this.secure = secure;
		this.enabled = enabled;
	}

	public final String getDecodedPassword() {
		// This empty default is what callers get when decoding fails.
		String decodedPassword = "";
		try {
			decodedPassword = TextUtil.decode(encodedPassword);
		} catch (RuntimeException e) {
			// A decoding failure is logged as a warning instead of being thrown, so callers cannot
			// tell a failed decode from an empty password.
			LoggerFactory.getLogger().log(LogLevel.WARNING, logTag, e);
		}
		return decodedPassword;
	}

	@Override
	public final String getRoomId() {
		return roomId;
	}

	public final void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public final String getUserName() {
		return userName;
	}

	public final String getPassword() {
		return password;
	}

	public final String getEncodedPassword() {
		return encodedPassword;
	}
	public RoomAdapter getConnector() {
		return connector;
	}

	public final boolean isSecure() {
		return secure;
	}

	public final String getServerUrl() {
		return serverUrl;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	@Override
	public MeetingProvider getProvider() {
		return MeetingProvider.ADOBE_CONNECT;
	}

	@Override
	public String getUrl() {
		return getServerUrl();
	}

}
