package com.lorlator.appl.filter;

import java.util.HashMap;

/**
 * Lets each key through at most once per interval (one day), using an in
 * memory cache of the last accepted time per key.
 */
public class ReminderThrottle {

  /**
   * Returns true and records the current time when the interval since the
   * last accepted time for the key has passed; when notify is set, a
   * recipient group for the key is handed to the owner.
   */
  public static synchronized boolean isDue(StringUtil owner, String key, boolean notify) {
    // A null key or owner is never due and leaves the cache untouched.
    if(key != null && owner != null) {
      // Created lazily and shared by all callers; access is synchronized on the class.
      if(cache == null) {
        cache = new HashMap<>(30000);
      }

      long currentTime = System.currentTimeMillis();
      ThrottleEntry entry = cache.get(key);
      if(entry == null) {
        // A new key starts at 0, so its first check is always due.
        entry = new ThrottleEntry(null);
        entry.lastSent = 0L;
        cache.put(key, entry);
      }

      // Strictly greater than one day, e.g. exactly 86400000 ms later is not yet due.
      if(currentTime - entry.lastSent > interval) {

        if(notify) {
          owner.addRecipientGroup(new RecipientGroup(key), true);
        }

        // Updated only when due, so rejected calls do not push the next due time back.
        entry.lastSent = currentTime;
        return true;
      }
      return false;

    }
    return false;
  }

  private static HashMap<String, ThrottleEntry> cache = null;
  private static long interval = 86400000L;
}
