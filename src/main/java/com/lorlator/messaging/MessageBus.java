package com.lorlator.messaging;

import com.lorlator.core.ContextManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Carries messages to the parts of the application that handle them. Each handler subscribed
 * receives every message published and picks those of its type. Delivery is within this server:
 * the build carries no transport between the servers of a cluster.
 */
public final class MessageBus {

	/**
	 * One shared bus per class loader. Buses made with the constructors do not share its handlers.
	 */
	private static final MessageBus LOCAL = new MessageBus();

	/**
	 * Subscribing and unsubscribing during a publish is allowed. A publish already running goes on
	 * with the handlers it started with.
	 */
	private final List<MessageHandler> handlers = new CopyOnWriteArrayList<>();

	public MessageBus() {
	}

	/** A bus of its own for the given application; delivery stays within this server as well. */
	public MessageBus(final ContextManager context) {
	}

	/** The bus of this server. */
	public static MessageBus local() {
		return LOCAL;
	}

	/** Lets the handler receive the messages published from now on. */
	public void subscribe(final MessageHandler handler) {
		// Subscribing a handler twice delivers each message to it twice.
		handlers.add(handler);
	}

	/** Stops delivering messages to the handler. */
	public void unsubscribe(final MessageHandler handler) {
		// Only one subscription of the handler is removed.
		handlers.remove(handler);
	}

	/** Delivers the message to each handler subscribed. */
	public void publish(final Message message) {
		for (final MessageHandler handler : handlers) {
			// Handlers run on the publisher's thread, in the order they subscribed. An exception
			// here skips the rest and reaches the publisher.
			handler.handleMessage(message);
		}
	}
}
