package com.lorlator.mekp.common.messages;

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
}
