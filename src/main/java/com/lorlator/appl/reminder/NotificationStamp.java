package com.lorlator.appl.reminder;

/**
 * When an id was last notified, in milliseconds since the epoch; 0 for never.
 */
class NotificationStamp {

  long lastNotified;

  NotificationStamp(Long lastNotified) {
    // A null stamp becomes 0, the value that means never notified.
    this.lastNotified = lastNotified != null ? lastNotified.longValue() : 0L;
  }
}
