package com.lorlator.appl.reminder;

import com.lorlator.appl.esignature.SignatureContext;

import java.sql.Connection;
import java.sql.Timestamp;

/**
 * Sends the reminders of the application: one reminder to its recipient, or all the reminders
 * due in a span of time.
 */
public interface ReminderService {

    /**
     * Sends the reminder to its recipient; when store is set, the reminder is also kept as sent.
     */
    void send(ReminderRecord reminder, boolean store);

    /** Marks whether a run of the reminders is under way. */
    void setRunning(boolean running);

    /** Sends the reminders due from one time to the other. */
    void process(Connection connection, Timestamp from, Timestamp to, SignatureContext context);
}
