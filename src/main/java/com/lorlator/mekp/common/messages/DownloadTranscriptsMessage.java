package com.lorlator.mekp.common.messages;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ResourceBundle;

/**
 * The request body that asks the host for the transcripts of a client: the client it is for.
 */
public class DownloadTranscriptsMessage extends BaseMessage {

	private String clientId;

	/** Reads the body as the client sends it (JSON); an unreadable body gives an empty, invalid message. */
	public static DownloadTranscriptsMessage parse(String data, ResourceBundle bundle) {
		try {
			DownloadTranscriptsMessage message = new Gson().fromJson(data, DownloadTranscriptsMessage.class);
			// Gson gives null for an empty or blank body; an empty message is returned instead.
			return message == null ? new DownloadTranscriptsMessage() : message;
		} catch (JsonParseException e) {
			return new DownloadTranscriptsMessage();
		}
	}

	/**
	 * This class has no isValid, so a null or blank client id passes through as it is.
	 */
	public String getClientId() {
		return clientId;
	}

	/** The transcripts the client asks for, by id. */
	private String[] transcriptIds;

	/**
	 * parse falls back to this constructor. transcriptIds stays null.
	 */
	public DownloadTranscriptsMessage() {
	}

	public DownloadTranscriptsMessage(String[] transcriptIds) {
		this.transcriptIds = transcriptIds;
	}
}
