package com.lorlator.util.callable;

import com.lorlator.util.logging.BaseLogger;
import com.lorlator.util.logging.LogLevel;

/**
 * Runs tasks in the calling thread: again after a failure, or under a name that is logged with
 * the time the task took.
 */
public final class TaskExecutor {

  /**
   * Throws so that not even reflection can make an instance.
   */
  private TaskExecutor() {
    throw new AssertionError();
  }

  /**
   * Calls the task, and calls it again after a failure until it has been tried the given number of
   * times (at least once); the last failure is thrown.
   */
  @SuppressWarnings("unchecked")
  public static <V, X extends Exception> V callWithRetries(final ThrowingCallable<V, X> task, final int retries) throws X {
    // A count of zero or less still makes one call; retries 3 means at most 3 calls.
    final int attempts = Math.max(1, retries);
    for (int attempt = 1; ; attempt++) {
      try {
        return task.call();
      } catch (final Exception ex) {
        if (attempt >= attempts) {
          // Unchecked failures are rethrown as they are.
          if (ex instanceof RuntimeException) {
            throw (RuntimeException) ex;
          }
          // The only checked exception task.call() can declare is X, so this cast holds for
          // checked failures.
          throw (X) ex;
        }
        // The next attempt starts at once, with no pause between attempts.
        BaseLogger.getDefaultLogger().log(LogLevel.WARNING, "attempt " + attempt + " of " + attempts + " failed", ex);
      }
    }
  }

  /**
   * Calls the task, logging its name when it starts and, with the time it took, when it ends.
   */
  public static <V, X extends Exception> V callNamed(final ThrowingCallable<V, X> task, final String name, final LogLevel level) throws X {
    final long start = System.currentTimeMillis();
    BaseLogger.getDefaultLogger().log(level, name + " started");
    try {
      return task.call();
    } finally {
      // In finally, so the end and its wall-clock time are logged even when the task throws.
      BaseLogger.getDefaultLogger().log(level, name + " finished in " + (System.currentTimeMillis() - start) + " ms");
    }
  }
}
