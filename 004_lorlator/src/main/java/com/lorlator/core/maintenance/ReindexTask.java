/*
 * Runs a scheduled maintenance task that syncs permissions and permission templates, then rebuilds
 * search indexes for the object types those syncs report as changed. execute borrows a connection,
 * passes it to updateIndexes, logs any exception at error level and releases the connection in a
 * finally block. updateIndexes merges both sync results into one multimap keyed by object type,
 * then reindexes users, learning objects and sessions in that order, each only when its type is
 * present as a key.
 */
package com.lorlator.core.maintenance;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableMultimap;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexType;
import com.lorlator.core.quartz.AbstractTask;
import com.lorlator.graph.ArticleQuery;
import com.lorlator.objects.ObjectType;
import com.lorlator.schedule.TaskContext;
import com.lorlator.schedule.TaskProperty;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LoggerFactory;

import java.sql.Connection;
import java.sql.SQLException;

public class ReindexTask extends AbstractTask {
   /**
    * Prefix prepended to logged error messages; assigned once in the static initializer.
    */
   private static final String logPrefix;

   @Override
   public void execute(TaskContext context, TaskProperty property) {
      ContextManager contextManager = context.getContextManager();
      // The task passes itself when borrowing, and the finally block below returns the same
      // connection to the same source.
      Connection connection = contextManager.getConnectionSource()
                                            .getConnection(this);
      // Failures are logged here instead of rethrown, so an error never propagates out of execute,
      // while the connection is still released.
      try {
         updateIndexes(contextManager, connection);
      }
      catch (Exception e) {
         LoggerFactory.getLogger()
                      .log(LogLevel.ERROR, logPrefix + e.getMessage(), e);
      }
      finally {
         contextManager.getConnectionSource()
                       .releaseConnection(connection);
      }
   }
   // Returns the given exception unchanged so callers can rethrow it.
   private static SQLException unwrap(SQLException e) {
      return e;
   }
   public void updateIndexes(ContextManager contextManager, Connection connection) throws SQLException {
      PermissionSync permissionSync = new PermissionSync(contextManager, connection);
      // Permission results are added before template results; a type reported by either sync
      // triggers its reindex.
      ImmutableMultimap<ObjectType, String> toReindex = ImmutableMultimap.<ObjectType, String>builder()
                                                                         .putAll(permissionSync.syncPermissions())
                                                                         .putAll(new PermissionTemplateSync(contextManager.getContentContext(), connection).syncTemplates())
                                                                         .build();
      try {
         // Any admin org entry, whatever its ids, leads to a full rebuild of the user index.
         if (toReindex.containsKey(ObjectType.ADMIN_ORGS))
            contextManager.getIndexer()
                          .reindex(IndexType.USER);
      }
      catch (SQLException e) {
         throw unwrap(e);
      }
      try {
         if (toReindex.containsKey(ObjectType.LEARNING_OBJECT)) {
            // For example, ids "a" and "b" give a targeted reindex of those two through the shared
            // connection, while "a" plus "" gives a full rebuild.
            ImmutableCollection<String> gids = toReindex.get(ObjectType.LEARNING_OBJECT);
            // An empty id requests a full reindex; otherwise only the listed ids are reindexed
            if (gids.contains(""))
               contextManager.getIndexer()
                             .reindex(IndexType.LEARNING_OBJECT);
            else if (!gids.isEmpty())
               contextManager.getIndexer()
                             .reindex(IndexType.LEARNING_OBJECT, connection, ArticleQuery.fromIds(gids), false);
         }
      }
      catch (SQLException e) {
         throw unwrap(e);
      }
      try {
         // Session changes always cause a full session rebuild; the ids are not used.
         if (toReindex.containsKey(ObjectType.LO_SESSION))
            contextManager.getIndexer()
                          .reindex(IndexType.LO_SESSION);
      }
      catch (SQLException e) {
         throw unwrap(e);
      }
   }
   static {
      // The prefix is built by XORing each character with 21 and a value picked by its position
      // modulo 7.
      char[] str = "".toCharArray();
      for (int i = 0; i < str
              .length; i++)
         str[i] ^=
                 21 ^
                         (i % 7 == 0 ? 90 :
                                  i % 7 == 1 ? 214 :
                                          i % 7 == 2 ? 55 :
                                                  i % 7 == 3 ? 227 :
                                                          i % 7 == 4 ? 134 :
                                                                  i % 7 == 5 ? 240 :
                                                                          244);
      // The decoded characters become a String that is interned before assignment.
      logPrefix = new String(str).intern();
   }
}
