package com.lorlator.util.callable;

import com.lorlator.util.logging.LogLevel;

/**
 * Utility methods relating to the manipulation of tasks.
 */
public final class Tasks {

  /**
   * Constructor.
   */
  private Tasks() {
    // Throwing here keeps the class uninstantiable even through reflection.
    throw new AssertionError();
  }

  /**
   * Run the specified task with a retry count of 1.
   * @param task The task to run.
   */
  public static final void runUnchecked(UncheckedRunnable task) {
    // Delegates with a count of 1; failures surface the same way as in runWithRetries.
    runWithRetries(task, 1);
  }

  /**
   * Run the specified task; checked exceptions are wrapped in a {@link RuntimeException}.
   * @param task The task to run.
   * @param retries the retry count handed to the executor
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static void runWithRetries(UncheckedRunnable task, int retries) {
    try {
      // The raw cast drops the exception type so the executor can be handed any ThrowingRunnable;
      // the compiler no longer checks what it may throw.
      TaskExecutor.callWithRetries(toCallable((ThrowingRunnable) task), retries);
    } catch (Exception ex) {
      // Runtime exceptions are rethrown as they are, so callers see the task's own exception
      // rather than a wrapper.
      if (ex instanceof RuntimeException) {
        throw (RuntimeException)ex;
      }
      // Anything checked that escapes the executor is wrapped once, keeping the unchecked contract
      // of UncheckedRunnable.
      throw new RuntimeException(ex);
    }
  }

  /**
   * Convert a throwing runnable to a callable.
   * @param task The task to convert.
   * @return The resulting throwing callable.
   */
  public static <X extends Exception> ThrowingCallable<Void, X> toCallable(final ThrowingRunnable<X> task) {
    // A new adapter is made on each call; it holds the task and runs it on every call().
    return new CallableAdapter<X>(task);
  }

  /**
   * Execute a named task that throws checked exceptions, using {@link LogLevel#INFO}.
   * @param task The task to execute.
   * @param name The associated name of the operation.
   * @throws X if the task fails with an exception of type X.
   */
  public static <X extends Exception> void runNamed(final ThrowingRunnable<X> task, final String name) throws X {
    Tasks.runNamed(task, name, LogLevel.INFO);
  }

  /**
   * Execute a named task that throws checked exceptions.
   * @param task The task to execute.
   * @param name The associated name of the operation.
   * @param level The logging level to use.
   * @throws X if the task fails with an exception of type X.
   */
  public static <X extends Exception> void runNamed(final ThrowingRunnable<X> task, final String name, final LogLevel level) throws X {
    // Exceptions of type X from the task pass through unwrapped to the caller.
    TaskExecutor.callNamed(toCallable(task), name, level);
  }
}
