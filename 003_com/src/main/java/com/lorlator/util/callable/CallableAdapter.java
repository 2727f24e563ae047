package com.lorlator.util.callable;

/**
 * Internal class used to adapt runnable tasks to the Callable interface.
 */
final class CallableAdapter<X extends Exception> implements ThrowingCallable<Void, X> {
  /** The underlying task. */
  final ThrowingRunnable<X> task;

  /**
   * Constructor.
   * @param runnable The source runnable.
   */
  CallableAdapter(final ThrowingRunnable<X> runnable) {
    this.task = runnable;
  }

  /**
   * Always returns null, since a runnable has no result; the Void type parameter allows nothing
   * else.
   */
  @Override
  public final Void call() throws X {
    this.task.run();
    return null;
  }
}
