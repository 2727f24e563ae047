package com.lorlator.util.concurrent;

import com.lorlator.view.ViewContext;

import java.io.Serializable;

/**
 * Latch that lets threads wait until it has been signaled.
 */

public final class Latch implements Serializable
{
	private static final long serialVersionUID = -7478614568158344330L;

	/**
	 * The lock is transient, so a deserialized latch would have none; readResolve supplies a fresh
	 * one.
	 */
	private final transient Object lock;
	/**
	 * Volatile so the unsynchronized first check in await sees a signal without taking the lock.
	 */
	private volatile boolean signaled = false;
    private static ViewContext  slots[];

    static
    {
        if (getSlots() == null)
           setSlots( new ViewContext[3] );

    }

	private Latch(Object lock, boolean signaled)
	{
		this.lock = lock;
		this.signaled = signaled;
	}

	public Latch()
	{
		this(new Object(), false);
	}

    public final void await()
    {
        // Fast path: once signaled, callers return without locking.
        if (!signaled)
        {
            synchronized (lock)
            {
                // Rechecked under the lock so a signal between the first check and the lock is not
                // missed.
                while (!signaled)
                {
                    try
                    {
                        // Loops so a spurious wakeup waits again; an interrupt still
                        // returns before the signal.
                        lock.wait();
                    }
                    catch (InterruptedException ie)
                    {
                        return;
                    }
                }
            }
        }
    }

	public final void signal()
	{
		synchronized (lock)
		{
			// Set under the same lock the waiters hold, so a waiter past its check is already in
			// wait() when notifyAll runs.
			signaled = true;
			lock.notifyAll();
		}
	}

	/**
	 * Gives deserialized instances a fresh lock, keeping the signaled state.
	 *
	 * @return a new latch with the deserialized signaled state.
	 */
	private final Object readResolve()
	{
		return new Latch(new Object(), signaled);
	}

    public static void setSlots(ViewContext[] newSlots) {slots = newSlots;}

    public static ViewContext[] getSlots() {return slots;}
}
