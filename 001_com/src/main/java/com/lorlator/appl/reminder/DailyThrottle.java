/*
 * Limits notifications to one per id per day, keeping each id's last-notified time in a static
 * in-memory map and, when doPersist is set, sending a ReminderRecord through the given service
 * before stamping.
 */
package com.lorlator.appl.reminder;

import java.util.HashMap;

public class DailyThrottle {
  private static HashMap<String, NotificationStamp> cache = null;

  public static boolean shouldNotify(ReminderService tableUtils, String id,
      boolean doPersist) {
    if ((id == null) || (tableUtils==null))
      return false;
    if (cache == null)
      cache = new HashMap<String, NotificationStamp>(30000);
    long now = System.currentTimeMillis();
    NotificationStamp stamp = cache.get(id);
    if (stamp == null) {
      stamp = new NotificationStamp(null);
      stamp.lastNotified = 0;
      cache.put(id, stamp);
    }
    // A new id starts at zero, so its first call passes; a repeat within 86,400,000 ms returns
    // false.
    long diff = (now - stamp.lastNotified);
    if (diff > interval) {
      if (doPersist) {
        ReminderRecord doc = new ReminderRecord(id);
        tableUtils.send(doc, true);
      }
      stamp.lastNotified = now;
      return true;
    }
    return false;
  }
  // one day in milliseconds
  private static long interval = 86400000L;

}
