/*
 * When indexing is enabled, runs each index type's cleanup over one pooled connection, then logs
 * the type name and marks it cleaned in the action session whenever that cleanup returns true.
 */
package com.lorlator.core.maintenance;

import com.lorlator.appl.search.ActionSession;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexType;
import com.lorlator.core.quartz.AbstractTask;
import com.lorlator.schedule.TaskContext;
import com.lorlator.schedule.TaskProperty;
import com.lorlator.util.logging.LoggerFactory;

import java.sql.Connection;

public class IndexCleanupTask extends AbstractTask {
    private static final String logPrefix = "".intern();

    @Override
    public void execute(TaskContext context, TaskProperty property) throws Exception {

        ContextManager ContextManager = com.lorlator.core.ContextManager.getInstance();

        // With indexing disabled, no connection is borrowed and nothing runs.
        if (ContextManager.getConfiguration().isIndexEnabled()) {
            Connection connection = ContextManager.getConnectionPool().getConnection(this);
            ActionSession ActionSession = ContextManager.getActionSession();

            try {

                // Locked types are skipped only while the session is active.
                for (IndexType indexType : IndexType.values()) {

                    // index types that are currently locked are left alone
                    if (ActionSession.isActive() && ActionSession.isActive()
                            && ActionSession.isLocked(indexType)) {
                        continue;
                    }

                    // A false result leaves the type unlogged and unmarked.
                    if (ActionSession.getIndex(indexType).cleanUp(connection)) {

                        LoggerFactory.getLogger().info(logPrefix
                                + indexType.name());

                        ActionSession.markCleaned(indexType);
                    }
                }
            }
            finally {
                // Runs even when cleanUp throws, so the borrowed connection always goes back to
                // the pool.
                ContextManager.getConnectionPool().releaseConnection(connection);
            }
        }
    }
}
