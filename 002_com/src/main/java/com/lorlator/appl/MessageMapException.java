/*
 * Exception holding ErrorMessage values keyed by string. Lookup by a key that is not in the map
 * returns null.
 */
package com.lorlator.appl;

import com.google.common.collect.Maps;
import com.lorlator.util.ErrorMessage;

import java.util.Map;

public class MessageMapException extends Exception {
	
	private static final long serialVersionUID = 6835838861246965090L;
	
	/**
	 * The initializer is replaced by the constructor argument, so putMessage writes into the
	 * caller's map.
	 */
	private Map<String, ErrorMessage> messages = Maps.newHashMap();

	public MessageMapException(Map<String, ErrorMessage> Messages) {
		this.messages = Messages;
	}

	public Map<String, ErrorMessage> getMessages() {
		return messages;
	}

	public void putMessage(String key, ErrorMessage message) {
		this.messages.put(key, message);
	}

	public ErrorMessage getMessageByKey(String key) {
		return messages.get(key);
	}

}
