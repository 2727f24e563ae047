package com.lorlator.mekp.common.messages;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ResourceBundle;

/**
 * The request body that asks the host for the news articles changed since the client's last sync: the client it is for.
 */
public class DownloadNewsMessage extends BaseMessage {

	private String clientId;

	/** Reads the body as the client sends it (JSON); an unreadable body gives an empty, invalid message. */
	public static DownloadNewsMessage parse(String data, ResourceBundle bundle) {
		try {
			DownloadNewsMessage message = new Gson().fromJson(data, DownloadNewsMessage.class);
			// Gson gives null for an empty or blank body. An empty message saves callers a null
			// check, and it fails isValid.
			return message == null ? new DownloadNewsMessage() : message;
		} catch (JsonParseException e) {
			return new DownloadNewsMessage();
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

	/** Whether the client asks for all the articles rather than those changed since its last sync. */
	private boolean requestAll;

	/** The client asking, by its requestor id. */
	public void setRequestorId(String requestorId) {
		// The requestor id fills clientId, so isValid and getClientId see it.
		this.clientId = requestorId;
	}

	public void setRequestAll(boolean requestAll) {
		this.requestAll = requestAll;
	}
}
