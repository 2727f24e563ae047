/*
 * Submits a task to the TaskManager singleton, cancels it while its work blocks, and checks that
 * it stays CANCELLED with no units done after the work returns. Two latches order the steps:
 * started lets the cancel happen only once work has begun, and ended waits until doWork has
 * finished. The singleton is shut down after each test.
 */
package com.lorlator.util.sync.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TaskManagerTest {

	private final CountDownLatch started = new CountDownLatch(1);
	private final CountDownLatch ended = new CountDownLatch(1);

	/** A task that works until it is interrupted, and ends only once it is marked as cancelled. */
	private final Task2 task = new Task2(new TaskKey("sync", "c1"), null, null, 1, "sync") {
		@Override
		protected void doWork() {
			try {
				started.countDown();
				// No code counts this fresh latch down, so only an interrupt ends the wait.
				new CountDownLatch(1).await();
			} catch (InterruptedException stopped) {
				// The work spins for at most 2 seconds until the state reads CANCELLED, so it
				// returns only after the cancel is recorded, and the bound keeps a stuck test from
				// hanging.
				final long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(2);
				while (getState() != TaskState.CANCELLED && System.nanoTime() < end)
					Thread.onSpinWait();
			} finally {
				ended.countDown();
			}
		}
	};

	@AfterEach
	void stop() {
		TaskManager.getInstance().shutdown();
	}

	@Test
	void aCancelledTaskStaysCancelledWhenItsWorkReturns() throws Exception {
		TaskManager.getInstance().submit(task, null);
		assertTrue(started.await(5, TimeUnit.SECONDS));
		assertTrue(TaskManager.getInstance().cancel(task.getKey()));
		assertTrue(ended.await(5, TimeUnit.SECONDS));
		// The pause leaves time for any state change that follows the return of doWork before the
		// state is checked.
		Thread.sleep(200);
		assertEquals(TaskState.CANCELLED, task.getState());
		assertEquals(0, task.getDoneUnits());
	}
}
