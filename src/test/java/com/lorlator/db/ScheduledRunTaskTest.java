package com.lorlator.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

/**
 * A scheduled run on a connection still handed out: a warning leaves it with its holder, a
 * reclaim closes it and gives the pool its free connection back.
 */
class ScheduledRunTaskTest {

	@Test
	void warnsThenTakesTheConnectionBack() {
		final AtomicBoolean closed = new AtomicBoolean();
		// Two connections in all, and the decrement below marks one as handed out, leaving 1 free.
		final Pool pool = new Pool("main", new Pool.Settings(2));
		final ConnectionEntry entry = new ConnectionEntry();
		entry.id = 7;
		entry.key = "report-1";
		entry.timestamp = System.currentTimeMillis();
		entry.resolver = ResolverHub.PLAIN;
		entry.connection = (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class },
				(p, called, args) -> {
					// Stays true once close has been seen, since every other call passes through
					// here too.
					closed.set(closed.get() || called.getName().equals("close"));
					return null;
				});
		Pool.getEntries(pool).put(entry.id, entry);
		pool.freeCount.decrementAndGet();

		new ScheduledRunTask(pool, entry, Pool.WARN).run();
		// A warning only counts an attempt, and the entry stays in the pool.
		assertEquals(1, entry.attempts);
		assertEquals(1, Pool.getEntries(pool).size());

		new ScheduledRunTask(pool, entry, Pool.RECLAIM).run();
		assertTrue(closed.get());
		assertTrue(Pool.getEntries(pool).isEmpty());
		// The reclaim brings the free count back to 2.
		assertEquals(2, pool.freeCount.get());
	}
}
