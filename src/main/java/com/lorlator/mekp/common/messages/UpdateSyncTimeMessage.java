package com.lorlator.mekp.common.messages;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ResourceBundle;

/**
 * The request body that asks the host to record a completed sync of a user: the user it is for.
 */
public class UpdateSyncTimeMessage extends BaseMessage {

	private String userId;

	/** Reads the body as the client sends it (JSON); an unreadable body gives an empty, invalid message. */
	public static UpdateSyncTimeMessage parse(String data, ResourceBundle bundle) {
		try {
			UpdateSyncTimeMessage message = new Gson().fromJson(data, UpdateSyncTimeMessage.class);
			// Gson gives null for an empty or blank body; an empty message is returned instead.
			return message == null ? new UpdateSyncTimeMessage() : message;
		} catch (JsonParseException e) {
			return new UpdateSyncTimeMessage();
		}
	}

	/** Whether the message names its user. */
	public boolean isValid() {
		// A blank id such as "  " counts as missing, the same as null.
		return userId != null && !userId.trim().isEmpty();
	}

	/**
	 * There is no setter, so the user id comes only from the JSON body.
	 */
	public String getUserId() {
		return userId;
	}
}
