package com.lorlator.appl.reminder;

import com.lorlator.appl.esignature.SignatureContext;

import java.sql.Timestamp;

/**
 * Runs the reminders that are due: all of them, or those of a span of time.
 */
interface ReminderScheduler {

    void flush();

    /**
     * Runs only the reminders due between from and to, in the given signature context.
     */
    void flushRange(Timestamp from, Timestamp to, SignatureContext context);
}
