/*
 * Holds the current BookingSource worker in an AtomicReference and uses that reference's monitor
 * as the lock for replacing and shutting it down. On clustered nodes the manager listens to leader
 * election: isLeader clears the stopped flag and starts a fresh worker if none is active, while
 * notLeader calls stop. getLatch and restart replace a finished worker or wake an idle one.
 * checkAlive pings a busy worker. A worker must exist before getLatch, restart, checkAlive or the
 * is-methods are called, because each of them dereferences the current state.
 */
package com.lorlator.core.leader;

import com.lorlator.core.ContextManager;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.curator.framework.recipes.leader.LeaderLatchListener;

/**
 * Keeps a worker thread for this node while it holds leadership, replacing it when it has finished and shutting it
 * down when leadership is lost.
 */
public class LeaderLatchManager implements LeaderLatchListener {

    private final ContextManager context;
    /**
     * This stays null until a worker is created, either in the constructor when workers are
     * enabled or in isLeader.
     */
    private final AtomicReference<BookingSource> state;
    private final AtomicBoolean paused;
    /**
     * While stopped is true, replaceState refuses to create workers. stop sets it and isLeader
     * clears it.
     */
    private final AtomicBoolean stopped;

    public LeaderLatchManager(ContextManager ctx) {
        state = new AtomicReference<>();
        paused = new AtomicBoolean(false);
        stopped = new AtomicBoolean(false);
        this.context = ctx;
        // Only clustered nodes register for leadership callbacks. Otherwise isLeader and notLeader
        // are never triggered by the election.
        if (ctx.getSettings().isClustered()) {
            ctx.getLeaderElection().addListener(this);
        }
        if (ctx.getSettings().isWorkerEnabled()) {
            BookingSource newState = createState(ctx);
            state.set(newState);
            // A LeaderException from replaceState is swallowed, so construction still reaches the
            // change notification.
            try {
                replaceState().start();
            }
            catch (LeaderException e) {
            }
        }
        ctx.getNotifier().notifyChanged();
    }

    /**
     * The finished flag is read before the paused check. When paused, the restart and the read of
     * the resulting worker happen under the lock, so the caller gets the waiter of the worker
     * current after any replacement.
     */
    public final CountDownWaiter getLatch() {
        BookingSource currentState = state.get();
        boolean finished = currentState.isFinished();
        if (paused.get()) {
            synchronized (state) {
                restart(); //blocks other threads while the worker is restarted
                currentState = state.get();
                return currentState.getWaiter();
            }
        }
        if (!finished && currentState.isIdle()) {
            currentState.wakeUp();
        }
        return currentState.getWaiter();
    }

    /**
     * A finished worker is replaced and started. An idle worker that has not finished is woken
     * instead.
     */
    void restart() {
        BookingSource currentState = state.get();
        if (currentState.isFinished()) {
            synchronized (state) {
                currentState = state.get(); //another thread may have replaced the worker meanwhile, so check again
                if (currentState.isFinished()) {
                    replaceState().start();
                    return;
                }
            }
        }
        if (currentState.isIdle()) {
            currentState.wakeUp();
        }
    }

    /**
     * Creation and the swap happen under the same lock that stop takes, so a worker cannot be
     * installed after stop has finished shutting down the old one.
     */
    private BookingSource replaceState() {
        synchronized (state) {
            if (stopped.get()) {
                throw new LeaderException();
            }
            BookingSource newState = createState(context);
            state.set(newState);
            return newState;
        }
    }

    /**
     * keepAlive is sent only to a worker that is unfinished and busy (not idle), and never while
     * the manager is paused.
     */
    public final void checkAlive() {
        BookingSource currentState = state.get();
        if (!currentState.isFinished()) {
            if (!paused.get()) {
                if (!currentState.isIdle()) {
                    currentState.keepAlive();
                }
            }
        }
    }

    public final void stop() {
        // The flag is set before taking the lock, so any replaceState that gets the lock
        // afterwards throws instead of starting a new worker.
        stopped.set(true);
        synchronized (state) {
            BookingSource currentState = state.get();
            // Shutdown is skipped for a thread that has already terminated. The reference itself
            // is kept, not cleared.
            if (currentState.getState() != Thread.State.TERMINATED) {
                currentState.shutdown();
            }
        }
    }

    /**
     * @return <code>true</code> if the current {@link BookingSource state} is enabled and its thread has not
     * terminated, <code>false</code> otherwise
     */
    private boolean isActive() {
        return !(!getState2().isEnabled() || getState2().getState() == Thread.State.TERMINATED);
    }

    public void setPaused(boolean paused) {
        this.paused.set(paused);
    }


    /**
     * replaceState and isLeader create workers through this method, so overriding it changes the
     * worker they install.
     */
    BookingSource createState(ContextManager ctx) {
        return new BookingSource(ctx);
    }

    public BookingSource getState2() {
        return state.get();
    }

    /**
     * True when the worker is idle, its latch count is non-zero, and its thread is WAITING or
     * TIMED_WAITING.
     */
    boolean isWaiting() {
        return state.get().isIdle() && state.get().getWaiter().getCount() != 0
                && Arrays.asList(Thread.State.WAITING, Thread.State.TIMED_WAITING).contains(state.get().getState());
    }

    /**
     * True when the worker is busy, its latch count is non-zero, and its thread is RUNNABLE.
     */
    boolean isRunning() {
        return !state.get().isIdle() && state.get().getWaiter().getCount() != 0
                && state.get().getState() == Thread.State.RUNNABLE;
    }

    /**
     * True only when the latch has reached zero and the thread state is TERMINATED.
     */
    boolean isTerminated() {
        return state.get().getWaiter().getCount() == 0
                && state.get().getState() == Thread.State.TERMINATED;
    }

    @Override
    public void isLeader() {
        if (!context.getSettings().isWorkerEnabled()) {
            return;
        }
        // On gaining leadership new workers are allowed again, and a new worker is stored and
        // started.
        stopped.set(false);
        // getState2 is checked for null first because isActive dereferences it. A worker that is
        // disabled or terminated is also replaced.
        if (getState2() == null || !isActive()) {
            BookingSource newState = createState(context);
            state.set(newState);
            newState.start();
        }
    }

    @Override
    public void notLeader() {
        stop();
    }
}
