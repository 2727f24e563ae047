/*
 * Watches a Session2 over a proxied connection and waits for the idle check to call close on it.
 */
package com.lorlator.db;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * A watched session's idle check closes the session's connection once the session stays unused.
 */
class IdleCheckTaskTest {

	@Test
	void closesTheSessionOnceIdle() throws Exception {
		final CountDownLatch closed = new CountDownLatch(1);
		// The proxy counts the latch down on close, so the test can wait for a call made on
		// another thread.
		final Connection connection = (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
				new Class<?>[] { Connection.class }, (p, called, args) -> {
					if (called.getName().equals("close")) {
						closed.countDown();
					}
					return null;
				});
		final Session2 session = new Session2(connection, 100);
		session.watch();
		assertTrue(session.isOpen());
		// Waits up to five seconds; the check fails if close hasn't come by then.
		assertTrue(closed.await(5, TimeUnit.SECONDS));
		assertFalse(session.isOpen());
	}
}
