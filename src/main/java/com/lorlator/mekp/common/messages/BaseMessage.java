package com.lorlator.mekp.common.messages;

import com.lorlator.util.logging.BaseLogger;

/**
 * The body of a synchronisation request; each kind of request has its own message.
 */
public abstract class BaseMessage {

	/**
	 * Writes the message to the trace log.
	 */
	public void trace() {
		// The string is built even when tracing is off, because toString runs before the call.
		BaseLogger.getDefaultLogger().trace(getClass().getSimpleName() + ": " + this);
	}
}
