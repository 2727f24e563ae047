package com.lorlator.appl.reminder;

import java.util.HashMap;

// Lets a notification for a key pass at most once per throttle period.
public class ThrottledNotifier {

    /**
     * Static and created lazily, so throttle state is shared by all callers in the process; access is
     * synchronized on the class.
     */
    private static HashMap<String, ThrottleEntry> cache = null;

    public static synchronized boolean tryNotify(ReminderService rs, String key, boolean callPassOn){
    	
        if (key == null || rs == null) {
            return false;
        }
        
        if (cache == null) {
            cache = new HashMap<String, ThrottleEntry>(30000);
        }

        long now = System.currentTimeMillis();
        ThrottleEntry te = cache.get(key);

        if (te == null) {
            te = new ThrottleEntry();
            te.lastSent = 0;
            cache.put(key, te);
        }

        // A new key starts at zero and always passes. After that, it passes again only once more
        // than 24 hours have gone by.
        if ((now - te.lastSent) > throttleMillis) {
            if (callPassOn) {
                ReminderRecord rr = new ReminderRecord(key);
                rs.send(rr, true);
            }
            // The time is recorded even when callPassOn is false, so a check without sending still
            // starts the throttle period.
            te.lastSent = now;
            return true;
        } else {
            return false;
        }
    }

    private static class ThrottleEntry {

        public long lastSent;

    }

    private static long throttleMillis = 24 * 60 * 60 * 1000;

}
