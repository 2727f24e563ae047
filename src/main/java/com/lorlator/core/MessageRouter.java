package com.lorlator.core;

import com.google.gson.Gson;
import com.lorlator.hierarchy.ConnectionProvider;
import com.lorlator.messaging.Message;
import com.lorlator.messaging.MessageType;

import java.sql.Connection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Routes the messages of the permission manager; an {@link AccessRecord} keeps the router it was
 * created for as its owner. A message (type {@link MessageType#GENERAL_PERMISSION_MANAGER}, JSON
 * content) tells the permission managers what to do with their stores; the manager of an
 * application is made once and subscribed to the application's message bus.
 */
public class MessageRouter {

	/** What a message tells the permission managers to do with their stores. */
	public enum Action {
		RELOAD, REMOVE, UPDATE, DELETE, FLUSH, INVALIDATE, CLEAR
	}

	private static final Gson GSON = new Gson();

	/**
	 * There is one manager per application context. computeIfAbsent makes and subscribes it at
	 * most once, even when several threads use it first at the same time.
	 */
	private static final Map<ContextManager, PermissionManager> MANAGERS = new ConcurrentHashMap<>();

	/** The content of a message. */
	static final class Body {
		/**
		 * These field names are the JSON keys that PermissionMessages decodes too. Renaming one
		 * stops the other side from reading it.
		 */
		Action action;
		String tenant;
		int objectId;
	}

	/** Tells the permission managers of the application to act on their stores (the object id for UPDATE). */
	public static void publish(ContextManager context, Action action, String tenant, int objectId) {
		Body body = new Body();
		body.action = action;
		body.tenant = tenant;
		body.objectId = objectId;
		// objectId is sent with every action, but only UPDATE reads it.
		context.getMessageBus().publish(new Message(MessageType.GENERAL_PERMISSION_MANAGER, context.getServerName(), GSON.toJson(body)));
	}

	/** Does to the manager's stores what the message tells. */
	public static void dispatch(Message message, PermissionManager manager) {
		// The switch needs a non-null action. A payload without one makes it throw
		// NullPointerException.
		Body body = GSON.fromJson(message.getPayload(), Body.class);
		switch (body.action) {
			case RELOAD:
				manager.reloadAll(body.tenant);
				break;
			case REMOVE:
				manager.removeAll(body.tenant);
				break;
			case UPDATE:
				manager.updateAll(body.tenant, body.objectId);
				break;
			case DELETE:
				manager.deleteAll(body.tenant);
				break;
			case FLUSH:
				manager.flushAll(body.tenant);
				break;
			case INVALIDATE:
				manager.invalidateAll(body.tenant);
				break;
			case CLEAR:
				manager.clearAll(body.tenant);
				break;
		}
	}

	/** The permission manager of the application, made on first use and subscribed to its message bus. */
	static PermissionManager permissionManager(ContextManager context) {
		return MANAGERS.computeIfAbsent(context, c -> {
			ConnectionProvider connections = c.getConnectionProvider();
			// The connection serves only the manager's construction.
			Connection connection = connections.getConnection(MessageRouter.class);
			try {
				PermissionManager manager = new PermissionManager(c, connection);
				c.getMessageBus().subscribe(manager);
				return manager;
			} finally {
				connections.releaseConnection(connection);
			}
		});
	}
}
