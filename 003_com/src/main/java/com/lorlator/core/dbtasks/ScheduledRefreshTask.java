/*
 * Scheduled task that applies the pool settings from the context manager's settings to its
 * connection pool and refreshes it, skipping both when the pool is null.
 */
package com.lorlator.core.dbtasks;

import com.lorlator.hierarchy.ConnectionProvider;
import com.lorlator.schedule.Task;
import com.lorlator.schedule.TaskContext;
import com.lorlator.schedule.TaskProperty;

import java.util.Collections;

public final class ScheduledRefreshTask implements Task {

    @Override
    public final void execute(TaskContext context, TaskProperty property) {
        // Read once before the loop.
        int result = Query2.breakFlag();
        // The list always holds exactly one element, the current pool, which may be null.
        for (ConnectionProvider pool : Collections.singletonList(context.contextManager.getConnectionPool())) {
            if (pool != null) {
                // Settings are applied before the refresh call.
                pool.configure(context.contextManager.getSettings().getPoolSettings());
                pool.refresh();
            }
            // stops after the first pool when the flag is set
            if (result != 0) {
                break;
            }
        }
    }
}
