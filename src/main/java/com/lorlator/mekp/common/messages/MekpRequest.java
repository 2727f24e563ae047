package com.lorlator.mekp.common.messages;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

/**
 * A synchronisation request sent to a remote site: the kind of request, its message, and the
 * site, session and requestor it comes from.
 */
public class MekpRequest {

	private final String sessionId;
	private final SyncType syncType;
	private final BaseMessage message;
	private final int timeout;
	private final String requestorId;
	private final String requestorVersion;
	private final boolean fullSync;
	/** The body of the request as the remote site sent it, read by the handler of its kind. */
	private String data;
	/** The activation of the node the request comes from, where it names one. */
	private String activationId;

	/**
	 * Private: requests come from create (never a full sync), build or parse.
	 */
	private MekpRequest(String sessionId, SyncType syncType, BaseMessage message, int timeout,
			String requestorId, String requestorVersion, boolean fullSync) {
		this.sessionId = sessionId;
		this.syncType = syncType;
		this.message = message;
		this.timeout = timeout;
		this.requestorId = requestorId;
		this.requestorVersion = requestorVersion;
		this.fullSync = fullSync;
	}

	public static MekpRequest create(String sessionId, SyncType syncType, BaseMessage message, int timeout,
			String requestorId, String requestorVersion) {
		return new MekpRequest(sessionId, syncType, message, timeout, requestorId, requestorVersion, false);
	}

	public static MekpRequest build(String sessionId, SyncType syncType, BaseMessage message, int timeout,
			String requestorId, String requestorVersion, boolean fullSync) {
		return new MekpRequest(sessionId, syncType, message, timeout, requestorId, requestorVersion, fullSync);
	}

	public String getSessionId() {
		return sessionId;
	}

	public SyncType getSyncType() {
		return syncType;
	}

	public BaseMessage getMessage() {
		return message;
	}

	public int getTimeout() {
		return timeout;
	}

	public String getRequestorId() {
		return requestorId;
	}

	public String getRequestorVersion() {
		return requestorVersion;
	}

	public boolean isFullSync() {
		return fullSync;
	}

	/**
	 * Reads a request as a remote site posts it: lines of key=value (syncType, sessionId, timeout,
	 * requestorId, requestorVersion, fullSync, activationId, data). Null when the text holds no known sync type.
	 */
	public static MekpRequest parse(String text, boolean trace) {
		Properties values = new Properties();
		try {
			// Null text reads as empty, which then fails the sync type lookup below.
			values.load(new StringReader(text == null ? "" : text));
		} catch (IOException e) {
			return null;
		}
		SyncType syncType;
		try {
			// A missing syncType gives "", which valueOf refuses. valueOf is case-sensitive, so
			// "ping" is refused too; either way parse returns null.
			syncType = SyncType.valueOf(values.getProperty("syncType", ""));
		} catch (IllegalArgumentException e) {
			return null;
		}
		int timeout;
		try {
			// A missing or non-numeric timeout becomes 0 instead of failing the request.
			timeout = Integer.parseInt(values.getProperty("timeout", "0"));
		} catch (NumberFormatException e) {
			timeout = 0;
		}
		// fullSync is true only for "true" in any letter case; anything else, or no value, gives
		// false.
		MekpRequest request = new MekpRequest(values.getProperty("sessionId"), syncType, null, timeout,
				values.getProperty("requestorId"), values.getProperty("requestorVersion"),
				Boolean.parseBoolean(values.getProperty("fullSync")));
		// A request read here always has a body, at worst "". One made by create or build has a
		// null body.
		request.data = values.getProperty("data", "");
		// Null when the text has no activationId line.
		request.activationId = values.getProperty("activationId");
		if (trace) {
			com.lorlator.util.logging.BaseLogger.getDefaultLogger().trace("MEKP request " + syncType + " from " + request.requestorId);
		}
		return request;
	}

	/** Whether the sync policy (the codes of the kinds it allows, comma separated; blank allows all) lets this kind through. */
	public boolean isAllowed(String policy) {
		// A null policy allows every kind, the same as a blank one.
		if (policy == null || policy.trim().isEmpty()) {
			return true;
		}
		// Codes are trimmed before comparing, so "PING, CPKG_QUERY" allows CPKG_QUERY. Matching
		// stays case-sensitive.
		for (String code : policy.split(",")) {
			if (code.trim().equals(syncType.getCode())) {
				return true;
			}
		}
		return false;
	}

	public String getData() {
		return data;
	}

	/** The body under the name some handlers use. */
	public String getPayload() {
		return data;
	}

	/** The body under the name the course revision download uses. */
	public String getParameters() {
		return data;
	}

	public String getActivationId() {
		return activationId;
	}
}
