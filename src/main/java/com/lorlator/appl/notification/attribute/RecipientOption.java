package com.lorlator.appl.notification.attribute;

/**
 * A named attribute of a notification (the recipient's or sender's name in one form or another):
 * WorkflowSettings keeps the attribute values under the option's key.
 */
public class RecipientOption {

	private final String key;

	public RecipientOption(String key) {
		// Stored unchecked; the key names the value in WorkflowSettings.
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
