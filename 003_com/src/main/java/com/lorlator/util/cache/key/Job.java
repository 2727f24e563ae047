/*
 * Read-only view of a scheduled job: its key, timing, status, progress counts, name and whether it
 * can be cancelled.
 */
package com.lorlator.util.cache.key;

import java.sql.Timestamp;
import java.util.ResourceBundle;

public interface Job {
  ContentKey getKey();
  Timestamp getStartTime();
  Timestamp getTimestamp();
  Timestamp getEndTime();
  JobStatus getStatus();
  int getTotal();
  int getProgress();
  BookingPosition describe(ResourceBundle support);
  String getName();
  boolean isCancellable();

}
