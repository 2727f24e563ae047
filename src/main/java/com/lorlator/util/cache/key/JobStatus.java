package com.lorlator.util.cache.key;

/**
 * Where a background job stands: still running, or done.
 */
public enum JobStatus {
  IN_PROGRESS,
  COMPLETED
}
