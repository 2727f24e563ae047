package com.lorlator.util.callable;

/**
 * Extension of {@link Runnable} that declares it raises unchecked exceptions.
 *
 * Note that doing this does not really change anything with regard to Java's
 * checked exception system; but it's useful for API purposes as it asserts
 * the intent of the Runnable.
 */
public interface UncheckedRunnable extends Runnable, ThrowingRunnable<RuntimeException> {
  /**
   * Execute the task.
   * @throws RuntimeException if there was a problem running the task.
   */
  @Override
  void run();
}
