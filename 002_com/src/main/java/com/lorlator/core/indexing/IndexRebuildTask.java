/*
 * Runs a scheduled task that refreshes search indexes based on what permission sync and template
 * setup report. execute borrows a pooled connection, hands it to rebuildIndexes, logs any failure
 * at error level and returns the connection in all cases. rebuildIndexes merges both sources into
 * one multimap keyed by object type, then reindexes users, learning objects and sessions in that
 * order, each only when its type appears.
 */
package com.lorlator.core.indexing;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableMultimap;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexType;
import com.lorlator.core.maintenance.PermissionSync;
import com.lorlator.core.quartz.AbstractTask;
import com.lorlator.graph.ArticleQuery;
import com.lorlator.objects.ObjectType;
import com.lorlator.schedule.TaskContext;
import com.lorlator.schedule.TaskProperty;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LoggerFactory;

import java.sql.Connection;
import java.sql.SQLException;

public class IndexRebuildTask extends AbstractTask {
  
    /**
     * Set once by the static initializer and prepended to each logged error message.
     */
    private static final String logPrefix;
    
    @Override
    public void execute(TaskContext context, TaskProperty property) {

        ContextManager contextManager = context.getContextManager();
        // The task itself is passed as the borrower, so the release in the finally block must
        // receive this same connection.
        Connection connection = contextManager.getConnectionPool().acquire(this);
        try {
            rebuildIndexes(contextManager, connection);
        } catch (Exception e) {
            LogLevel level = LogLevel.ERROR;
            LoggerFactory.Log logger = LoggerFactory.getLogger();
            // The exception is logged rather than rethrown, so the caller of execute sees a normal
            // return even when rebuilding fails.
            logger.log(level, logPrefix + e.getMessage(), e);
        } finally {
            contextManager.getConnectionPool().release(connection);
        }
    }
    
    public void rebuildIndexes(ContextManager contextManager, Connection connection)
        throws SQLException {
        String[] keyTable = RecordLoader.getKeyTable();

        // Entries from both sources are combined, so a type reported by both carries the values
        // from each under one key.
        ImmutableMultimap multimap = ImmutableMultimap.builder().putAll(new PermissionSync(contextManager, connection).syncPermissions()).putAll(new PermissionTemplateSetup(contextManager.getContentContext(), connection).loadObjectIds()).build();
        String[] keyTableCopy = keyTable;
        try {
            if (multimap.containsKey(ObjectType.ADMIN_ORGS))
                contextManager.getIndexer().reindex(IndexType.USER);
        } catch (SQLException e) {
            throw wrapSqlException(e);
        }
    
        ImmutableCollection collection;
        // The label lets the break skip the id-based pass once a full learning-object reindex has
        // run.
        learningObjects: if (multimap.containsKey(ObjectType.LEARNING_OBJECT)) {
            collection = multimap.get(ObjectType.LEARNING_OBJECT);
            try {
                if (collection.contains("")) {
                    contextManager.getIndexer().reindex(IndexType.LEARNING_OBJECT);
                    // With a non-null key table the full reindex is final; otherwise the listed
                    // ids are also reindexed below.
                    if (keyTableCopy != null) break learningObjects;
                }
                // Only the collected ids are reindexed here, through a query built from them,
                // reusing the borrowed connection.
                if (!collection.isEmpty())
                    contextManager.getIndexer().reindex(IndexType.LEARNING_OBJECT, connection, ArticleQuery.fromIds(collection), false);
            } catch (SQLException e) {
                throw wrapSqlException(e);
            }
        }
        try {
            // Sessions get only a full reindex; their ids from the multimap are not used.
            if (multimap.containsKey(ObjectType.LO_SESSION))
                contextManager.getIndexer().reindex(IndexType.LO_SESSION);
        } catch (SQLException e) {
            throw wrapSqlException(e);
        }
    }
    
    private static SQLException wrapSqlException(SQLException e)
    {
        return e;
    }

    // Decodes the obfuscated log prefix.
    static
    {
        char temp[] = "".toCharArray();
        for (int i = 0; i < temp.length; i++)
            temp[i] = ((char)('d' ^ temp[i] ^ (i % 7 == 0 ? 21 : i % 7 == 1 ? 249 : 
                i % 7 == 2 ? 162 : i % 7 == 3 ? 118 : i % 7 == 4 ? 45 : i % 7 == 5 ? 21 : 23)));
        logPrefix = new String(temp).intern();
    }
}
