/*
 * Checks BookingSource.keepAlive through its pending flag and the context notifier. The flag is
 * set right after the call, and the scheduled reset task clears it. The reset is observed through
 * a listener that counts down a latch.
 */
package com.lorlator.core.leader;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlator.core.ContextManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * A keep-alive marks the worker pending; the reset task it schedules clears the mark and tells the
 * context's listeners of the change.
 */
class LeaderResetTaskTest {

	@Test
	void keepAliveIsClearedAndAnnouncedByTheResetTask() throws Exception {
		ContextManager context = (ContextManager) Proxy.newProxyInstance(ContextManager.class.getClassLoader(),
				new Class<?>[] { ContextManager.class },
				(cm, method, args) -> method.isDefault() ? InvocationHandler.invokeDefault(cm, method, args) : null);
		BookingSource worker = new BookingSource(context);
		CountDownLatch changed = new CountDownLatch(1);
		Runnable listener = changed::countDown;
		// The listener is removed in finally, so it does not stay registered if an assertion
		// fails.
		context.getNotifier().addListener(listener);
		try {
			worker.keepAlive();
			assertTrue(BookingSource.pendingFlag(worker).get());
			// Waiting up to five seconds gives the scheduled reset time to run; only after the
			// latch opens is the flag expected to be cleared.
			assertTrue(changed.await(5, TimeUnit.SECONDS));
			assertFalse(BookingSource.pendingFlag(worker).get());
		} finally {
			context.getNotifier().removeListener(listener);
		}
	}
}
