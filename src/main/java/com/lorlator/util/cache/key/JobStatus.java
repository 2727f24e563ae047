package com.lorlator.util.cache.key;

/**
 * Where a background job stands: still running, or done.
 */
public enum JobStatus {
  IN_PROGRESS,
  COMPLETED;

  /** Whether the job has started: it is running or done. */
  public boolean hasStarted() {
    return this == IN_PROGRESS || this == COMPLETED;
  }

  /** Whether the job is done. */
  public boolean isDone() {
    return this == COMPLETED;
  }
}
