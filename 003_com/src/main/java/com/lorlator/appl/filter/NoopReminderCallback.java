/*
 * Implements ReminderCallback with empty methods, for callers that must supply a callback but want
 * nothing flushed or processed.
 */
package com.lorlator.appl.filter;

import com.lorlator.appl.esignature.ESignature2;

import java.sql.Timestamp;

/**
 * Reminder callback that does nothing.
 */
public class NoopReminderCallback implements ReminderCallback {
  @Override
  public void flush() {

  }

  /**
   * Ignores the range and signature entirely. Nothing is read or stored.
   */
  @Override
  public void processRange(Timestamp startDate, Timestamp endDate, ESignature2 trickleBy) {

  }
}
