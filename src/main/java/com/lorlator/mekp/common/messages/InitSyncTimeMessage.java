package com.lorlator.mekp.common.messages;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ResourceBundle;

/**
 * The request body that asks the host to start the sync bookkeeping of a client: the client it is for.
 */
public class InitSyncTimeMessage extends BaseMessage {

	private String clientId;

	/** Reads the body as the client sends it (JSON); an unreadable body gives an empty, invalid message. */
	public static InitSyncTimeMessage parse(String data, ResourceBundle bundle) {
		try {
			InitSyncTimeMessage message = new Gson().fromJson(data, InitSyncTimeMessage.class);
			// Gson gives null for an empty or blank body; an empty message is returned instead.
			return message == null ? new InitSyncTimeMessage() : message;
		} catch (JsonParseException e) {
			return new InitSyncTimeMessage();
		}
	}

	/** Whether the message names its client. */
	public boolean isValid() {
		// A blank id such as "  " counts as missing, the same as null.
		return clientId != null && !clientId.trim().isEmpty();
	}

	public String getClientId() {
		return clientId;
	}

	/** Whether the client asks the host for its sync time. */
	private boolean requestSyncTime;

	/** The client asking, by its requestor id. */
	public void setRequestorId(String requestorId) {
		// The requestor id fills clientId, so isValid and getClientId see it.
		this.clientId = requestorId;
	}

	public void setRequestSyncTime(boolean requestSyncTime) {
		this.requestSyncTime = requestSyncTime;
	}
}
