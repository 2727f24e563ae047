/*
 * Runs as a scheduled task that borrows a database connection, runs two permission sync passes on
 * it and merges the object ids they report into one multimap keyed by object type. It then
 * rebuilds search indexes per type: users when admin orgs changed, learning objects in full or by
 * id, and sessions. The connection is always released in the finally block, and any exception is
 * logged instead of reaching the scheduler.
 */
package com.lorlator.core.dbtasks;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableMultimap;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexType;
import com.lorlator.core.quartz.AbstractTask;
import com.lorlator.graph.ArticleQuery;
import com.lorlator.objects.ObjectType;
import com.lorlator.schedule.TaskContext;
import com.lorlator.schedule.TaskProperty;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.util.logging.LogLevel;

import java.sql.Connection;
import java.sql.SQLException;

public class IndexUpdateTask extends AbstractTask {

    private static final String errorPrefix = "".intern();

    @Override
    public void execute(TaskContext taskContext, TaskProperty taskProperty) {
        ContextManager appContext = taskContext.getContextManager();
        // The connection is requested with this task as its holder, and the finally block hands it
        // back whether updating succeeds or fails.
        Connection connection = appContext.getConnectionManager().getConnection(this);
        try {
            updateIndexes(appContext, connection);
        }
        catch (Exception ex) {
            // Logging here swallows the failure, so execute returns normally and the scheduler
            // does not see the error.
            BaseLogger.getDefaultLogger().log(LogLevel.ERROR, errorPrefix + ex.getMessage(), ex);
        }
        finally {
            appContext.getConnectionManager().releaseConnection(connection);
        }
    }

    public void updateIndexes(ContextManager appContext, Connection connection) throws SQLException {
        // Both syncs share one connection, and template sync runs first; values for a type
        // reported by both passes are kept together under that key.
        ImmutableMultimap<ObjectType, String> indexIds = new ImmutableMultimap.Builder<ObjectType, String>()
                                                            .putAll(
                                                                new PermissionTemplateSync(appContext, connection).syncPermissions()
                                                            )
                                                            .putAll(
                                                                new PermissionSync(appContext.getContentContext(), connection).buildTemplateMultimap()
                                                            )
                                                            .build();
        try {
            // Only the presence of the key matters; any admin org change triggers a full rebuild
            // of the user index, whatever its ids.
            if(indexIds.containsKey(ObjectType.ADMIN_ORGS)) {
                appContext.getIndexer().reindex(IndexType.USER);
            }
        }
        catch (SQLException se) {
            throw wrapException(se);
        }
        try {
            if(indexIds.containsKey(ObjectType.LEARNING_OBJECT)) {
                ImmutableCollection<String> idList = indexIds.get(ObjectType.LEARNING_OBJECT);
                try {
                    // an empty id stands for a rebuild of the whole index
                    if(idList.contains("")) {
                        appContext.getIndexer().reindex(IndexType.LEARNING_OBJECT);
                    }
                    else if(!idList.isEmpty()) {
                        // Only the listed ids are reindexed; for example, ids "12" and "40" yield
                        // a query over just those two articles.
                        appContext.getIndexer().reindex(IndexType.LEARNING_OBJECT, connection, ArticleQuery.fromIds(idList), false);
                    }
                }
                catch (SQLException se) {
                    throw wrapException(se);
                }
            }
        }
        catch (SQLException se) {
            throw wrapException(se);
        }
        try {
            if(indexIds.containsKey(ObjectType.LO_SESSION)) {
                // Like the user index, the session index is rebuilt in full whenever this key is
                // present.
                appContext.getIndexer().reindex(IndexType.LO_SESSION);
            }
        }
        catch (SQLException se) {
            throw wrapException(se);
        }
    }

    /**
     * Returns the given exception as is, so each rethrow passes the original SQLException to the
     * caller.
     */
    private static SQLException wrapException(SQLException original) {
        return original;
    }
}
