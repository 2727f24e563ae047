package com.lorlator.appl.filter;

import com.lorlator.appl.esignature.ESignature2;

import java.sql.Connection;
import java.sql.Timestamp;

/**
 * Reminder callback that runs the owner's range processing on a given
 * connection.
 */
class DatabaseReminderCallback implements ReminderCallback {

  /**
   * Connection handed to the owner on every range call.
   */
  final Connection connection;
  final StringUtil store;

  DatabaseReminderCallback(StringUtil store, Connection connection) {
    this.store = store;
    this.connection = connection;
  }

  @Override
  public void flush() {
    store.setActive(false);
  }

  /**
   * Process reminders between the start and end date.
   *
   * @param startDate
   *          start of the range
   * @param endDate
   *          end of the range
   * @param trickleBy
   *          e-signature passed on to the owner
   */
  @Override
  public void processRange(Timestamp startDate, Timestamp endDate, ESignature2 trickleBy) {
    store.setActive(false);
    store.processRange(connection, startDate, endDate, trickleBy);
  }

}
