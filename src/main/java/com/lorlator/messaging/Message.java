package com.lorlator.messaging;

import java.io.Serializable;

/**
 * A message sent on the application's message bus between the servers of a cluster: the part it
 * is for, the server that sent it, and its content (text, e.g. JSON).
 */
public final class Message implements Serializable {

	/**
	 * Changing this value makes messages serialized with the old one fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private final MessageType type;
	private final String sender;
	private final String payload;

	/**
	 * Nothing is checked, so any field may be null.
	 */
	public Message(MessageType type, String sender, String payload) {
		this.type = type;
		this.sender = sender;
		this.payload = payload;
	}

	public MessageType getType() {
		return type;
	}

	/** The name of the server that sent the message. */
	public String getSender() {
		return sender;
	}

	public String getPayload() {
		return payload;
	}
}
