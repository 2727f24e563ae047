package com.lorlator.core.leader;

import com.lorlator.core.ContextManager;

import java.util.Timer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The worker thread this node keeps while it holds leadership (see LeaderLatchManager). It
 * sleeps until woken, then tells the context's listeners that there is work; its waiter counts down
 * when the thread ends. A keep-alive marks it pending and clears the mark again after a while.
 */
public class BookingSource extends Thread {

	/** How long a keep-alive stays pending, in milliseconds. */
	static final long KEEP_ALIVE_MILLIS = 1000;

	private final ContextManager context;
	private final CountDownLatch latch = new CountDownLatch(1);
	private final CountDownWaiter waiter = new CountDownWaiter(latch);
	private final AtomicBoolean pending = new AtomicBoolean(false);
	private final Timer timer = new Timer(true);
	private final Object lock = new Object();
	private volatile boolean enabled = true;
	private volatile boolean idle = true;
	private volatile boolean finished;
	private boolean woken;

	public BookingSource(ContextManager context) {
		this.context = context;
		// A daemon thread, so it does not keep the JVM alive.
		setDaemon(true);
	}

	@Override
	public void run() {
		try {
			while (enabled) {
				synchronized (lock) {
					idle = true;
					// The loop covers spurious wakeups. The woken flag keeps a wakeUp sent before
					// the wait from being lost.
					while (enabled && !woken) {
						lock.wait();
					}
					// Several wakeUps before this point collapse into one notification.
					woken = false;
					idle = false;
				}
				// Checked again so that shutdown does not fire one last notification.
				if (enabled) {
					context.getNotifier().notifyChanged();
				}
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag. The finally block still counts down, so waiters are
			// released.
			Thread.currentThread().interrupt();
		} finally {
			finished = true;
			timer.cancel();
			latch.countDown();
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isIdle() {
		return idle;
	}

	public boolean isFinished() {
		return finished;
	}

	public CountDownWaiter getWaiter() {
		return waiter;
	}

	public void wakeUp() {
		synchronized (lock) {
			woken = true;
			lock.notifyAll();
		}
	}

	/** Marks the worker pending; a reset task clears the mark after {@link #KEEP_ALIVE_MILLIS}. */
	public void keepAlive() {
		// Only the first call schedules a reset; later calls while pending do nothing.
		if (pending.compareAndSet(false, true)) {
			timer.schedule(new LeaderResetTask(this), KEEP_ALIVE_MILLIS);
		}
	}

	public void shutdown() {
		enabled = false;
		wakeUp();
	}

	static AtomicBoolean pendingFlag(BookingSource source) {
		return source.pending;
	}

	static ContextManager contextOf(BookingSource source) {
		return source.context;
	}
}
