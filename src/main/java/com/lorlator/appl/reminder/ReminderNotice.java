package com.lorlator.appl.reminder;

/**
 * A reminder set up for an item: whether it is active, and how many days before an expiry it
 * alerts.
 */
public interface ReminderNotice {

    boolean isActive();

    /**
     * A count of whole days, measured back from the expiry.
     */
    int getRenewAlertDays();
}
