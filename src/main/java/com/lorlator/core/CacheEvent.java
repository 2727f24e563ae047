package com.lorlator.core;

import com.lorlator.messaging.Message;
import com.lorlator.messaging.MessageType;

/**
 * What a permission cache tells the caches of the other servers after a change: drop one entry
 * from their local copies, or clear them.
 */
public enum CacheEvent {
	REMOVE_FROM_LOCAL_CACHE,
	CLEAR_LOCAL_CACHE;

	/**
	 * Publishes the event for the caches of the object type on the application's message bus: the
	 * object and level it concerns (both null when all entries go), as "event:type:object:level".
	 */
	public void broadcast(ContextManager context, String typeCode, String objectId, Integer level) {
		// Example: REMOVE_FROM_LOCAL_CACHE with "T", "42" and 3 gives
		// "REMOVE_FROM_LOCAL_CACHE:T:42:3". With both nulls, CLEAR_LOCAL_CACHE gives
		// "CLEAR_LOCAL_CACHE:T::".
		String payload = name() + ":" + typeCode + ":" + (objectId == null ? "" : objectId) + ":" + (level == null ? "" : level);
		context.getMessageBus().publish(new Message(MessageType.LOCAL_CACHE, null, payload));
	}
}
