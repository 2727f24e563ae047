/*
 * Scheduled task that, when the context's calendar falls in January, has RecordArchiver archive
 * the year three before the current one. The connection comes from the context manager and is
 * released in a finally block, so it goes back even if archiving throws.
 */
package com.lorlator.custom.task;

import com.lorlator.core.ContextManager;
import com.lorlator.core.quartz.AbstractTask;
import com.lorlator.custom.tcc.staging.RecordArchiver;
import com.lorlator.schedule.TaskContext;
import com.lorlator.schedule.TaskProperty;

import java.sql.Connection;
import java.util.Calendar;

public class YearlyCleanupTask extends AbstractTask {

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(final TaskContext taskContext, final TaskProperty thisProperty) throws Exception {
        final Calendar calendar = taskContext.getContextManager().getCalendarProvider().get();
        final int currentYear = calendar.get(Calendar.YEAR);
        final ContextManager contextManager = taskContext.getContextManager();
        final Connection connection = contextManager.getConnectionManager().getConnection(this);
        try {
            // Runs outside January only take and release a connection.
            if (calendar.get(Calendar.MONTH) == Calendar.JANUARY) {
                final RecordArchiver archiver = new RecordArchiver(connection);
                archiver.archive(currentYear - 3);
            }
        } finally {
            contextManager.getConnectionManager().releaseConnection(connection);
        }
    }
}
