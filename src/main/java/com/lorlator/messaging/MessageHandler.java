package com.lorlator.messaging;

/**
 * Receives the messages sent on the application's message bus to the part it serves.
 */
public interface MessageHandler
{
	/**
	 * Called for messages of every type, so implementations check getType first.
	 */
	void handleMessage(Message message);
}
