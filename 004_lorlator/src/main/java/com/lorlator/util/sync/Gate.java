package com.lorlator.util.sync;

import java.io.Serializable;

/**
 * A Gate that is closed when it is constructed. When opened, waiting threads are woken up, and after that the Gate
 * remains open.
 * <p>
 * The {@link #await} method blocks until the gate has been opened.
 */
public final class Gate implements Serializable
{
   private static final long serialVersionUID = -7478614568158344330L;

   /**
    * Transient because a plain Object is not serializable; readResolve supplies a fresh lock after
    * de-serialization.
    */
   private final transient Object lock;
   /**
    * Volatile so the unsynchronized fast-path check in await sees an open() from another thread
    * without taking the lock.
    */
   private volatile boolean open = false;

   /**
    * Private constructor (use the public no-argument constructor instead).
    *
    * @param lock the lock to wait/signal on
    * @param open the initial state of the gate (opened if <code>true</code>, closed otherwise)
    */
   private Gate(Object lock, boolean open)
   {
      this.lock = lock;
      this.open = open;
   }

   /**
    * Constructs a new Gate in the "closed" state.
    */
   public Gate()
   {
      this(new Object(), false);
   }

   /**
    * Blocks the current thread until either this gate is open or the current thread is interrupted.
    */
   public final void await()
   {
      if (!open)
      {
         synchronized (lock)
         {
            // Re-checked under the lock so an open() between the first check and acquiring the
            // lock is not missed.
            while (!open)
            {
               try
               {
                  // Loops so a spurious wake-up waits again; an interrupt still returns.
                  lock.wait();
               }
               catch (InterruptedException ignore)
               {
                  return;
               }
            }
         }
      }
   }

   /**
    * Opens this Gate and wakes up all threads waiting on it.
    */
   public final void open()
   {
      synchronized (lock)
      {
         // Set under the same lock waiters check, so a waiter either sees true or is already
         // waiting when notifyAll runs.
         open = true;
         lock.notifyAll();
      }
   }

   /**
    * Recreates the transient lock upon de-serialization, keeping the open flag.
    *
    * @return new Gate with a fresh lock and the same open flag
    */
   private final Object readResolve()
   {
      // The de-serialized instance has a null lock, so it is replaced by a Gate with a new lock
      // and the same open flag.
      return new Gate(new Object(), this.open);
   }

   private static boolean initialized;

   static
   {
      // Sets the flag only when it is already true; starting from false, this leaves it false.
      if (!isUninitialized())
      {
         setInitialized(true);
      }
   }

   public static boolean isUninitialized()
   {
      return !isInitialized();
   }

   /**
    * @return <code>true</code> if this Class has been initialized, <code>false</code> if not.
    */
   public static boolean isInitialized()
   {
      return Gate.initialized;
   }

   public static void setInitialized(boolean initialized)
   {
      Gate.initialized = initialized;
   }
}
