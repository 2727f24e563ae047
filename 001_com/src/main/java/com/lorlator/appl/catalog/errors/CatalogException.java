package com.lorlator.appl.catalog.errors;

/**
 * Exception for catalog workflows; keeps a shared array of messages.
 */
public final class CatalogException extends Exception {
	public static void setMessages(String[] messages) {
		CatalogException.messages = messages;
	}

	public static String[] getMessages() {
		return messages;
	}

	private static String[] messages;

	private static final long serialVersionUID = 9119068437216199282L;

	static {
		if (getMessages() != null) {
			setMessages(new String[2]);
		}
	}
}
