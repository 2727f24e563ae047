/*
 * Finds which kinds of objects had their stored data changed and rebuilds the matching search
 * indexes. execute borrows a connection from the context's provider, runs refreshIndexes, logs any
 * exception instead of passing it on, and releases the connection. refreshIndexes runs a template
 * synchronization and then a permission cache load, and merges what each reports into one multimap
 * keyed by object type. Admin org changes then trigger a full user reindex, learning object
 * changes a full or per-id reindex, and session changes a session reindex.
 */
package com.lorlator.core.enrollment;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableMultimap;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexType;
import com.lorlator.core.i.scheduling.BaseTask;
import com.lorlator.graph.ArticleQuery;
import com.lorlator.objects.ObjectType;
import com.lorlator.schedule.TaskContext;
import com.lorlator.schedule.TaskProperty;
import com.lorlator.util.logging.AbstractLogger;
import com.lorlator.util.logging.LogLevel;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A task to examine what enrollment information has changed and refresh the appropriate indexes.
 */
public class IndexRebuildTask extends BaseTask {

    private static final String logPrefix = "".intern();


    @Override
    public void execute(TaskContext taskContext, TaskProperty taskProperties) {
        final ContextManager context = taskContext.getContextManager();
        // The connection is acquired outside the try, so if acquiring fails nothing is logged or
        // released here.
        final Connection connection = context.getConnectionProvider().acquire(this);
        try {
            refreshIndexes(context, connection);
        } catch (final Exception e) {
            // The exception is logged and not rethrown, so a failed refresh does not reach the
            // scheduler.
            AbstractLogger.getLogger().log(LogLevel.ERROR, logPrefix + e.getMessage(), e);
        } finally {
            context.getConnectionProvider().release(connection);
        }

    }

    /**
     * Refresh our indexes that would need to be refreshed.
     */
    public void refreshIndexes(ContextManager context, Connection connection)
            throws SQLException {
        // What tables were updated.
        ImmutableMultimap<ObjectType, String> changedTables =
                ImmutableMultimap.<ObjectType, String> builder()
                        .putAll(new PermissionTemplateUpdater(context, connection).synchronize())
                        .putAll(new PermissionCacheLoader(context.getContentContext(), connection)
                                .loadTemplateIds()).build();

        try {
            // Only the key's presence matters; any number of values under it leads to one full
            // user reindex.
            if (changedTables.containsKey(ObjectType.ADMIN_ORGS)) {
                context.getIndexer().reindex(IndexType.USER);
            }

            if (changedTables.containsKey(ObjectType.LEARNING_OBJECT)) {
                // All values stored under the key come back, with duplicates kept.
                final ImmutableCollection<String> contentIds =
                        changedTables.get(ObjectType.LEARNING_OBJECT);

                // An empty id marks a full rebuild; otherwise only the listed ids are refreshed.
                if (contentIds.contains("")) {
                    // A full rebuild wins over any listed ids.
                    context.getIndexer().reindex(IndexType.LEARNING_OBJECT);
                } else if (!contentIds.isEmpty()) {
                    // For ids a and b, only those two articles are reindexed, using this task's
                    // connection.
                    context.getIndexer().reindex(IndexType.LEARNING_OBJECT, connection,
                            ArticleQuery.fromIds(contentIds), false);
                }
            }

            // This is skipped if an earlier reindex threw a SQLException.
            if (changedTables.containsKey(ObjectType.LO_SESSION)) {
                context.getIndexer().reindex(IndexType.LO_SESSION);
            }
        } catch (final SQLException sqle) {
            // The exception goes back to execute, which logs it.
            throw toSqlException(sqle);
        }
    }

    private static SQLException toSqlException(SQLException sqle) {
        return sqle;
    }


}
