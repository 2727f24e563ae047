/*
 * Adapts the ReminderMail constructor to Guava's Function, so that JobProfileItem.FACTORY can
 * convert mails to items.
 */
package com.lorlator.core.index.field;

import com.google.common.base.Function;
import com.lorlator.reminder.mail.ReminderMail;

final class JobProfileItemFunction implements Function<ReminderMail, JobProfileItem> {
    @Override
    public JobProfileItem apply(ReminderMail reminderMail) {
        return new JobProfileItem(reminderMail);
    }

}
