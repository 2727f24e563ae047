/*
 * Throttles tasks by id so each runs at most once per interval, with the last-run times kept in
 * one static map shared by every caller. The map is created on first use and entries are never
 * removed.
 */
package com.lorlator.appl.enrollment3;

import java.util.HashMap;

public class RateLimiter {
    private static HashMap<String, RunRecord> lastRunTimes = null;
    private static long intervalMillis = 86400000L;
    
    /**
     * Returns false for a null task id or queue without touching the map. A new task id gets a
     * record with lastRun 0, so its first call always passes the interval check.
     */
    public static boolean shouldRun(NotificationQueue notificationQueue, String taskId, boolean sendNotification) {
        if (taskId == null || notificationQueue == null) {
            return false;
        }
        
        // Lazily create the map of last run times.
        if (lastRunTimes == null) {
            lastRunTimes = new HashMap<String, RunRecord>(30000);
        }
        
        long currentTimeMillis = System.currentTimeMillis();
        RunRecord record = lastRunTimes.get(taskId);
        
        if (record == null) {
            record = new RunRecord();
            record.lastRun = 0L;
            lastRunTimes.put(taskId, record);
        }
        
        long lastRunMillis = record.lastRun;
        // The check is strictly greater than the interval of 86400000 ms, which is 24 hours: after
        // a run at time T, a call at T+86400000 returns false and one at T+86400001 returns true.
        if (currentTimeMillis - lastRunMillis > intervalMillis) {
            if (sendNotification) {
                Notification notification = new Notification(taskId);
                notificationQueue.enqueue(notification, true);
            }
            // The run time is stored only when the call returns true, so refused calls do not push
            // the next allowed run later.
            record.lastRun = currentTimeMillis;
            return true;
        } else {
            return false;
        }
    }
}
