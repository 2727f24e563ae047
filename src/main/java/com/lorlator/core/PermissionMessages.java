package com.lorlator.core;

import com.google.gson.Gson;
import com.lorlator.messaging.Message;

/**
 * Does to the stores of a {@link PermissionCacheManager} what a general permission message tells
 * (the content {@link MessageRouter#publish} writes: the action, the tenant, the object id).
 */
final class PermissionMessages {

	private static final Gson GSON = new Gson();

	private PermissionMessages() {
	}

	static void handleGeneralPermission(Message message, PermissionCacheManager manager) {
		// This decodes MessageRouter.Body, the JSON MessageRouter.publish writes. Both switches
		// must list the same actions.
		MessageRouter.Body body = GSON.fromJson(message.getPayload(), MessageRouter.Body.class);
		switch (body.action) {
			case RELOAD:
				manager.touch(body.tenant);
				break;
			case REMOVE:
				manager.removeEntry(body.tenant);
				break;
			case UPDATE:
				// Only UPDATE uses the object id. Every other action acts on the tenant alone.
				manager.setIndex(body.tenant, body.objectId);
				break;
			case DELETE:
				manager.evict(body.tenant);
				break;
			case FLUSH:
				manager.flush(body.tenant);
				break;
			case INVALIDATE:
				manager.invalidate(body.tenant);
				break;
			case CLEAR:
				manager.reset(body.tenant);
				break;
		}
	}
}
