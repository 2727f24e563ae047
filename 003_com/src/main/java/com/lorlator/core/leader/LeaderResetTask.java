/*
 * A timer task that clears the given worker's pending flag and then notifies the worker's context
 * of the change. The flag is cleared first, so listeners reacting to the notification see it as
 * false.
 */
package com.lorlator.core.leader;

import java.util.TimerTask;

class LeaderResetTask extends TimerTask {

    private final BookingSource resumeState;

    LeaderResetTask(BookingSource resetState) {
        this.resumeState = resetState;
    }

    @Override
    public void run() {
        BookingSource.pendingFlag(resumeState).set(false);
        BookingSource.contextOf(resumeState).getNotifier().notifyChanged();
    }

}
