/*
 * Defines the two operations a reminder run calls on its callback: flush, and processing of a date
 * range with an e-signature.
 */
package com.lorlator.appl.filter;

import com.lorlator.appl.esignature.ESignature2;

import java.sql.Timestamp;

/**
 * Callback interface for reminder processing.
 */
public interface ReminderCallback {
  void flush();

  void processRange(Timestamp startDate, Timestamp endDate, ESignature2 trickleBy);
}
