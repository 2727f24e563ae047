package com.lorlator.util.cache.key;

/**
 * Where a background job stands: still running, or done.
 */
public enum JobStatus {
  /** Submitted, not yet started. */
  PENDING,
  /**
   * Started, not yet done.
   */
  IN_PROGRESS,
  COMPLETED;

  /** Whether the job has started: it is running or done. */
  public boolean hasStarted() {
    // PENDING is only active, COMPLETED only started, and IN_PROGRESS both.
    return this == IN_PROGRESS || this == COMPLETED;
  }

  /** Whether the job is done. */
  public boolean isDone() {
    return this == COMPLETED;
  }

  /** Whether the job is still to run or running. */
  public boolean isActive() {
    return this == PENDING || this == IN_PROGRESS;
  }

  /** Whether the job counts as ended in a summary of jobs. */
  public boolean isCounted() {
    // COMPLETED is the only ending status, so isDone, isCounted and isSucceeded always agree.
    return this == COMPLETED;
  }

  /** Whether the job ended with success. */
  public boolean isSucceeded() {
    return this == COMPLETED;
  }
}
