package com.lorlator.util.callable;

/**
 * Generic version of the {@link Runnable} interface that declares it raises exceptions.
 */
public interface ThrowingRunnable<X extends Exception> {
  /**
   * Execute the task.
   * @throws X if there was an expected problem running the task.
   * @throws RuntimeException if there was an unexpected problem running the task.
   */
  void run() throws X;
}
